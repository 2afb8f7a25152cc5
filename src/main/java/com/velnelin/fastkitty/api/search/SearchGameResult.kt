/*
 * Holds the games that a search response returns under the "list" key.
 */
package com.velnelin.fastkitty.api.search

import com.google.gson.annotations.SerializedName
import com.velnelin.fastkitty.entity.Game

data class SearchGameResult(
    @SerializedName(
        value = "list"
    ) val gameList: List<Game>
)
