/*
 * Holds the recommended games that a response lists under "game_list".
 */
package com.velnelin.fastkitty.api.search

import com.google.gson.annotations.SerializedName
import com.velnelin.fastkitty.entity.Game

data class RecommentGameResult(
    @SerializedName(
        value = "game_list"
    ) val gameList: List<Game>
)
