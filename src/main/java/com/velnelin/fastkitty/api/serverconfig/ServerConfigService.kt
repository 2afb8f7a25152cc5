/*
 * Declares two suspending Retrofit GETs, resolved against the client's base URL, returning server
 * config and channel config.
 */
package com.velnelin.fastkitty.api.serverconfig

import com.velnelin.fastkitty.api.Response

import retrofit2.http.GET

interface ServerConfigService {

    @GET("config.json")
    suspend fun getServerConfig(): Response<ServerConfigResult>

    @GET("node/channel/config.json")
    suspend fun getChannelConfig(): Response<ChannelConfigResult>
}
