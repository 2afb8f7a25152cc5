/*
 * Retrofit endpoints for feedback: fetch the feedback types, upload one image as a multipart part,
 * and submit a form-encoded report.
 */
package com.velnelin.fastkitty.api.feedback

import com.velnelin.fastkitty.api.Response
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FeedbackService {
    @GET("feedback/types.json")
    suspend fun getFeedbackType(): Response<FeedbackTypeResult>

    /**
     * The caller builds the MultipartBody.Part, including its form name, filename and media type.
     */
    @Multipart
    @POST("upload/image.json")
    suspend fun uploadImage(@Part part: MultipartBody.Part): Response<UploadImageResult>

    /**
     * All four fields are sent as form strings, and the reply's result is left untyped as Any.
     */
    @FormUrlEncoded
    @POST("feedback/submit.json")
    suspend fun sendFeedback(
        @Field("type") type: String,
        @Field("content") content: String,
        @Field("contact") contact: String,
        @Field("pics") pics: String
    ): Response<Any>
}
