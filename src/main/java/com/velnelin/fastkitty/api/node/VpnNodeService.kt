/*
 * Retrofit endpoints that fetch a VPN node and report node use. A node comes either as the default
 * from node.json or by node id and game id, and the use report posts the log, node, game and t
 * values as form fields.
 */
package com.velnelin.fastkitty.api.node

import com.velnelin.fastkitty.api.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface VpnNodeService {
    @GET("node.json")
    suspend fun getVpnNode(): Response<NodeResult>

    @FormUrlEncoded
    @POST("node/{id}.json")
    suspend fun getVpnNode(@Path("id") id: Int, @Field("game_id") gameId: Int): Response<NodeResult>
    @FormUrlEncoded
    @POST("node/use.json")
    suspend fun nodeUsing(
        @Field("log_id") logId: Int,
        @Field("node_id") nodeId: Int,
        @Field("game_id") gameId: Int,
        @Field("t") t: Long
    )
}
