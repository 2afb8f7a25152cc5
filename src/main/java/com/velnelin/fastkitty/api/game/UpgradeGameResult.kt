/*
 * Holds the upgradable games Gson reads from the response's list field.
 */
package com.velnelin.fastkitty.api.game

import com.google.gson.annotations.SerializedName
import com.velnelin.fastkitty.entity.UpgradeGame

data class UpgradeGameResult(
    @SerializedName("list")
    val gameList: List<UpgradeGame>
)
