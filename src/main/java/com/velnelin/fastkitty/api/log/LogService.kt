/*
 * Declares one Retrofit endpoint that posts a network measurement as a form-encoded body to
 * log/network.json. It returns an unexecuted Call, so the caller must run it with execute or
 * enqueue.
 */
package com.velnelin.fastkitty.api.log

import com.velnelin.fastkitty.api.Response
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LogService {
    /**
     * Each parameter becomes one form field under its quoted key. The Int delays are sent as their
     * decimal text.
     */
    @POST("log/network.json")
    @FormUrlEncoded
    fun uploadNetworkLog(@Field("brand") brand: String,
                         @Field("system") system: String,
                         @Field("game_id") gameId: Int,
                         @Field("node_id") nodeId: Int,
                         @Field("node_ip") nodeIp: String,
                         @Field("delay_route") delayRoute: Int,
                         @Field("delay_vpn") delayVpn: Int,
                         @Field("network") network: String,
                         @Field("delay_node") delayNode: Int,
                         @Field("delay_total") delayTotal: Int): Call<Response<JSONObject>>

}
