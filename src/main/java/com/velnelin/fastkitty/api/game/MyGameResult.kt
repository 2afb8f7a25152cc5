/*
 * Holds the game list parsed by Gson from the game_list field.
 */
package com.velnelin.fastkitty.api.game

import com.google.gson.annotations.SerializedName
import com.velnelin.fastkitty.entity.Game

data class MyGameResult(
    @SerializedName("game_list")
    val gameList: List<Game>
)
