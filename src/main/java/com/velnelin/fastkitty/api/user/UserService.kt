/*
 * Suspending Retrofit calls for account actions. Form-encoded POSTs put their fields in the
 * request body, while the GETs send either nothing or a query parameter. Each call yields the
 * shared Response wrapper.
 */
package com.velnelin.fastkitty.api.user

import com.velnelin.fastkitty.api.Response

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserService {

    /**
     * Posts both tokens as form fields and returns the same LoginResult type as login.
     */
    @FormUrlEncoded
    @POST("oauth.json")
    suspend fun aKeyLogin(@Field("token") token: String, @Field("accessToken") accessToken: String): Response<LoginResult>

    /**
     * 获取私钥
     */
    @GET("cert.json")
    suspend fun getPrivateKey(): Response<PrivateKey>

    @FormUrlEncoded
    @POST("login.json")
    suspend fun login(@Field("phone") phone: String, @Field("code") code: String, @Field("token") token: String): Response<LoginResult>

    /**
     * The token travels in the URL query string here, not a form body; the payload stays untyped
     * as Any.
     */
    @GET("logout.json")
    suspend fun loginOut(@Query("token") token: String): Response<Any>

    @FormUrlEncoded
    @POST("register.json")
    suspend fun register(@Field("username") username: String, @Field("password") password: String): Response<Any>

    /**
     * Posts only the phone number; the result body is untyped.
     */
    @FormUrlEncoded
    @POST("send_code.json")
    suspend fun sendCode(@Field("phone") phone: String): Response<Any>
}
