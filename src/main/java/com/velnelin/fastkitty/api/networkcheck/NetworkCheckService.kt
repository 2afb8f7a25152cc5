/*
 * Suspending Retrofit call that sends Wi-Fi and mobile delay strings plus an Int channel_switch as
 * query parameters to node/netstat.json.
 */
package com.velnelin.fastkitty.api.networkcheck

import com.velnelin.fastkitty.api.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface NetworkCheckService {
    @GET("node/netstat.json")
    suspend fun netState(@Query("wifi_delay") wifi_delay: String,
                         @Query("mobile_delay") mobile_delay: String,
                         @Query("channel_switch") channel_switch: Int
    ): Response<NetstateResult>

}
