/*
 * Gson model for one page of the notice list, pairing the messages with the paging metadata read
 * from the page_util object.
 */
package com.velnelin.fastkitty.api.message

import com.google.gson.annotations.SerializedName
import com.velnelin.fastkitty.entity.MessageInfo

data class MessageResult(
    @SerializedName("list") val messageList: List<MessageInfo>,
    @SerializedName("page_util") val pageInfo: PageInfo
) {
    /**
     * Each property maps straight from its annotated JSON key, so renaming a property does not
     * change what is parsed.
     */
    data class PageInfo(
        @SerializedName("page_no") val pageNo: Int,
        @SerializedName("page_size") val pageSize: Int,
        @SerializedName("total_page") val totalPage: Int,
        @SerializedName("total_count") val totalCount: Int,
        @SerializedName("is_first_page") val isFirstPage: Boolean,
        @SerializedName("is_last_page") val isLastPage: Boolean,
        @SerializedName("offset") val offSet: Int
    )
}
