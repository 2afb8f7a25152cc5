/*
 * Handles feedback calls through a FeedbackService built by ApiServiceFactory: listing feedback
 * types, sending feedback text, and uploading one image file as a multipart part. The type list
 * response keeps the server's code and message but carries only the nested list.
 */
package app.repository

import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.feedback.FeedbackService
import com.velnelin.fastkitty.api.feedback.UploadImageResult
import com.velnelin.fastkitty.entity.FeedbackType
import app.network2.ApiServiceFactory
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import java.io.File

class FeedbackRepository {
    private val feedbackService = ApiServiceFactory.createService(FeedbackService::class.java)

    suspend fun getFeedbackType(): Response<List<FeedbackType>> {
        val response = feedbackService.getFeedbackType()
        return Response(
            code = response.code,
            message = response.message,
            result = response.result?.feedbackTypeList
        )
    }

    suspend fun sendFeedback(
        typeId: String,
        content: String,
        contact: String,
        imageList: String
    ): Response<Any> {
        return feedbackService.sendFeedback(typeId, content, contact, imageList)
    }

    suspend fun uploadImage(imageFile: File): Response<UploadImageResult> {
        val requestFile = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
        // The form field is named file, and the part takes the file's own name as its filename.
        val multipartBody = MultipartBody.Part.createFormData(
            "file",
            imageFile.name,
            requestFile
        )
        return feedbackService.uploadImage(multipartBody)
    }

}
