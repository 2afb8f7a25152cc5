/*
 * Declares the launch-time calls: fetching the privacy policy and posting agreement with a
 * protocol key.
 */
package com.velnelin.fastkitty.api.launch

import com.velnelin.fastkitty.api.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface LaunchService {
    @GET("privacy_policy.json")
    suspend fun getPrivacyProtocol(): Response<Privacy>

    /**
     * Response<Any> leaves the reply body untyped.
     */
    @FormUrlEncoded
    @POST("protocol/agree.json")
    suspend fun agreeProtocol(@Field("key") key: String): Response<Any>
}
