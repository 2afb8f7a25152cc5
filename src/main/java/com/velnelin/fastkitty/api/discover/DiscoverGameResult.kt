/*
 * A Gson model for one page of discovered games, holding the game list and its paging state.
 */
package com.velnelin.fastkitty.api.discover

import com.google.gson.annotations.SerializedName
import com.velnelin.fastkitty.entity.Game

data class DiscoverGameResult(
    @SerializedName("data")
    val gameList: List<Game>,
    @SerializedName("page_util")
    val pageInfo: PageInfo
) {
    /**
     * The JSON keys page_no and is_last_page map to the camel-case fields below.
     */
    data class PageInfo(
        @SerializedName("page_no")
        val page: Int,
        @SerializedName("is_last_page")
        val isLastPage: Boolean
    )
}
