/*
 * Retrofit endpoints for region tabs, each region's paged game list, and a game's download
 * details, all suspending and wrapped in Response.
 */
package com.velnelin.fastkitty.api.discover

import com.velnelin.fastkitty.api.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface DiscoverService {
    @GET("region_tab.json")
    suspend fun getDiscoverTabList(): Response<DiscoverTabResult>

    /**
     * regionId and page are sent as query parameters.
     */
    @GET("game.json")
    suspend fun getDiscoverGameList(
        @Query("region_id") regionId: String,
        @Query("page") page: Int
    ): Response<DiscoverGameResult>

    /**
     * gameId is put into the URL path.
     */
    @GET("game/download/{game_id}.json")
    suspend fun getDownloadInfo(
        @Path("game_id") gameId: Int
    ): Response<DownloadInfoResult>
}
