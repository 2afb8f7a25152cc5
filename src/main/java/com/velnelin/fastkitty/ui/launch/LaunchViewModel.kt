/*
 * Loads the privacy protocol for LaunchActivity. It prefers the server copy and falls back to a
 * bundled local copy when the request throws, returns a code other than 200 or has empty content.
 * statusLiveData carries Initial, then Done or Failure, and privacyLiveData carries the protocol.
 * Agreement is reported in a separate coroutine whose errors are swallowed.
 */
package com.velnelin.fastkitty.ui.launch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.state.ApiResult
import app.network2.ApiError
import app.repository.PrivacyRepository
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.launch.Privacy
import com.velnelin.fastkitty.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LaunchViewModel : BaseViewModel() {
    private val repository = PrivacyRepository()

    // 隐私协议
    val privacyLiveData = MutableLiveData<Privacy>()

    // 状态
    val statusLiveData = MutableLiveData<ApiResult>()

    // 加载隐私协议
    fun loadPrivacyProtocol() {
        // Runs on viewModelScope's main dispatcher, so values are set directly here. The local
        // fallback switches to IO and posts instead.
        viewModelScope.launch {
            try {
                statusLiveData.value = ApiResult.Initial
                val result = repository.fetchPrivacyProtocol()
                // The later !! is reached only after this check, because isNullOrEmpty is true
                // when result is null.
                if (result.code == 200 && !result.result?.content.isNullOrEmpty()) {
                    privacyLiveData.value = result.result!!
                    statusLiveData.value =  ApiResult.Done
                } else {
                    // 请求失败则加载本地
                    loadLocalProtocol()
                }
            } catch (ignored: Throwable) {
                // 请求失败则加载本地
                loadLocalProtocol()
            }
        }
    }

    // 同意隐私协议
    fun agreeProtocol(privacyKey: String) {
        viewModelScope.launch {
            try {
                repository.agreePrivacy(privacyKey)
            } catch (ignored: Throwable) {
                // agree protocol failure
            }
        }
    }

    /**
     * 加载本地隐私协议
     */
    private fun loadLocalProtocol() {
        viewModelScope.launch(Dispatchers.IO) {
            val privacy = repository.loadLocalPrivacy()
            // Failure with code -1 is reported only when the local copy is missing too. Until then
            // the status stays Initial.
            if (privacy == null) {
                val error = ApiError(-1, VPNApplication.context.getString(R.string.load_fail_please_retry_later))
                statusLiveData.postValue(ApiResult.Failure(error))
            } else {
                privacyLiveData.postValue(privacy)
                statusLiveData.postValue(ApiResult.Done)
            }
        }
    }

}
