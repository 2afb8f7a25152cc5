/*
 * Declares the game endpoints as Retrofit suspend calls: two GET queries and two form-encoded
 * POSTs, each parsed into a Response wrapper.
 */
package com.velnelin.fastkitty.api.game

import com.velnelin.fastkitty.api.Response
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GameService {
    @GET("game/route.json")
    suspend fun getGameRoutes(@Query("game_id") game_id: Int,@Query("node_id") node_id:Int): Response<RouteResult>

    @GET("game/register.json")
    suspend fun getGameRegisterInfo(@Query("game_id") gameId: Int): Response<RegisterGameResult>

    /**
     * The whole package list goes as one pkg_list string field; the caller builds its format.
     */
    @FormUrlEncoded
    @POST("game/my.json")
    suspend fun getMyGameList(@Field("pkg_list") packageList: String): Response<MyGameResult>

    @FormUrlEncoded
    @POST("game/update.json")
    suspend fun getUpgradeGameList(@Field("games") gameIds: String): Response<UpgradeGameResult>
}
