/*
 * Backs the feedback screen: it loads the feedback categories when the screen starts and submits
 * one feedback entry with optional photos. sendFeedback first checks connectivity. It then works
 * on the IO dispatcher: it re-encodes each usable photo into a temporary file, uploads the files
 * one by one, joins the returned URLs with commas and sends them with the text fields. Progress
 * and errors go to uiState as Initial, then Failure or Done. submitResult receives the server
 * response only when the send succeeds.
 */
package com.velnelin.fastkitty.ui.feedback

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.state.ApiResult
import app.netutil.ImageUtils
import app.netutil.NetworkUtils
import app.network2.ApiError
import app.repository.FeedbackRepository
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.entity.FeedbackType
import com.velnelin.fastkitty.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class FeedbackViewModel : BaseViewModel() {
    private val repository = FeedbackRepository()

    // 反馈类型
    val feedbackTypeList = MutableLiveData<List<FeedbackType>>()

    // 提交结果
    val submitResult = MutableLiveData<Response<Any>>()
    /**
     * Set directly on the main thread before the coroutine starts, and only posted from the IO
     * coroutine after that.
     */
    val uiState = MutableLiveData<ApiResult>()

    override fun loadInitialData() {
        // Hands the target LiveData and the repository call to BaseViewModel.requestData, with
        // true as its second argument.
        requestData(feedbackTypeList, true) {
            repository.getFeedbackType()
        }
    }

    fun sendFeedback(type: String, content: String, contact: String, photoUriList: List<Uri?>) {
        // The offline check fails fast with code -100 before Initial is emitted, so observers see
        // only a Failure and no loading state.
        if (!NetworkUtils.isNetworkAvailable()) {
            val error = ApiError(-100, VPNApplication.context.getString(R.string.network_error))
            uiState.value = ApiResult.Failure(error)
            return
        }
        uiState.value = ApiResult.Initial
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val tempFiles = mutableListOf<File>()
                // The index names each temp file. Null entries and photos whose bitmap cannot be
                // loaded are skipped silently, so [uri, null, uri] yields two files, created with
                // indexes 0 and 2.
                photoUriList.forEachIndexed { index, uri ->
                    if (uri != null) {
                        val tempFile = ImageUtils.createTempImageFile(index)
                        ImageUtils.loadBitmap(uri)?.let {
                            ImageUtils.saveBitmap(tempFile, it, true, 300)
                            tempFiles.add(tempFile)
                        }
                    }
                }

                val imagesURL = mutableListOf<String>()
                // Uploads run one after another. The first response without a URL posts a Failure
                // with that response's code and message and abandons the whole submission, so the
                // text is never sent.
                for (tempFile in tempFiles) {
                    val result = repository.uploadImage(tempFile)
                    val url = result.result?.url
                    if (url.isNullOrEmpty()) {
                        val error = ApiError(result.code, result.message)
                        uiState.postValue(ApiResult.Failure(error))
                        return@launch
                    } else {
                        imagesURL.add(url)
                    }
                }

                // Two URLs "a" and "b" become "a,b". With no usable photos the string is empty.
                val imagesURLString = imagesURL.joinToString(",")
                val apiResult = repository.sendFeedback(type, content, contact, imagesURLString)
                // Only code 200 counts as success. When a failure arrives with an empty server
                // message, a localized retry text is used instead.
                if (apiResult.code == 200) {
                    submitResult.postValue(apiResult)
                    uiState.postValue(ApiResult.Done)
                } else {
                    val msg = if (apiResult.message.isNotEmpty()) apiResult.message else VPNApplication.context.getString(R.string.network_anomaly_please_retry_later)
                    val error = ApiError(apiResult.code, msg)
                    uiState.postValue(ApiResult.Failure(error))
                }
            } catch (ignored: Throwable) {
                // Any exception, from image loading, upload or sending, is reported as code -1
                // with the same retry text.
                val error = ApiError(-1, VPNApplication.context.getString(R.string.network_anomaly_please_retry_later))
                uiState.postValue(ApiResult.Failure(error))
            }
        }
    }

}
