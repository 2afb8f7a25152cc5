/*
 * Suspending Retrofit calls for notices: fetch one page by page and limit, sync reads by a single
 * nids query string, and check for unread notices since lastTime.
 */
package com.velnelin.fastkitty.api.message

import com.velnelin.fastkitty.api.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface MessageService {

    @GET("notice/list.json")
    suspend fun getMessageList(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Response<MessageResult>

    @GET("notice/read/sync.json")
    suspend fun readMessageSync(@Query("nids") nids: String): Response<ReadMessageSyncResult>

    @GET("notice/point.json")
    suspend fun readNewMessagePoint(@Query("last_time") lastTime: Int): Response<ReadNewMessagePointResult>

}
