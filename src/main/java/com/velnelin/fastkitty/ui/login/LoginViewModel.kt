/*
 * Backs the phone-and-code login screen. sendCode requests a verification code and login submits
 * it, each reporting through its own LiveData: Initial while running, Done on result code 200, and
 * Failure carrying an ApiError otherwise. Both check the network first and fail with code -100
 * without sending a request. readMessageSync passes the stored nids to the message repository
 * through requestData and publishes into readMessageSyncState.
 */
package com.velnelin.fastkitty.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.message.ReadMessageSyncResult
import com.velnelin.fastkitty.ui.BaseViewModel
import app.prefs2.MessageStore
import app.network2.ApiError
import app.repository.MessageRepository
import app.repository.UserRepository
import app.model.state.ApiResult
import app.netutil.NetworkUtils
import app.accelerate.LoginSession

class LoginViewModel  : BaseViewModel() {
    private val userRepository = UserRepository()
    private val messageRepository = MessageRepository()
    //更新状态
    val loginState: MutableLiveData<ApiResult> = MutableLiveData()

    //更新状态
    val sendCodeState: MutableLiveData<ApiResult> = MutableLiveData()
    val readMessageSyncState: MutableLiveData<ReadMessageSyncResult> = MutableLiveData()

    fun readMessageSync() {
        requestData(readMessageSyncState, false) {
            messageRepository.syncReadMessage(MessageStore.getNids())
        }
    }

    /**
     * Uses loginByPassword with the phone and code. An empty server message falls back to a string
     * resource. A thrown exception becomes a Failure with code -1.
     */
    fun login(phone: String,code: String) {
        if (!NetworkUtils.instance.isNetworkAvailable()) {
            loginState.value =
                ApiResult.Failure(ApiError(-100, VPNApplication.context.getString(R.string.network_error)))
            return
        }
        // Initial is set synchronously, before the coroutine starts, so observers see loading
        // before any result.
        loginState.value = ApiResult.Initial
        viewModelScope.launch {
            try {
                val result = userRepository.loginByPassword(phone,code)
                if (result.code == 200) {
                    val data = result.result
                    // A null result still reports Done, but nothing is saved to LoginSession.
                    data?.let { LoginSession.instance.saveLogin(it) }
                    loginState.value = ApiResult.Done
                } else {
                    val msg = if (result.message.isNotEmpty()) result.message else VPNApplication.context.getString(2131820985)
                    loginState.value = ApiResult.Failure(ApiError(result.code, msg))
                }
            } catch (e: Throwable) {
                loginState.value =
                    ApiResult.Failure(ApiError(-1, VPNApplication.context.getString(2131820985)))
            }
        }
    }

    /**
     * Follows the same flow as login: -100 when offline, the server's code on rejection, and -1
     * when an exception is thrown.
     */
    fun sendCode(phone: String) {
        if (!NetworkUtils.instance.isNetworkAvailable()) {
              sendCodeState.value =
                ApiResult.Failure(ApiError(-100, VPNApplication.context.getString(R.string.network_error)))
            return
        }
        sendCodeState.value = ApiResult.Initial
        viewModelScope.launch {
            try {
                val result = userRepository.requestVerificationCode(phone)
                if (result.code == 200) {
                    sendCodeState.value = ApiResult.Done
                } else {
                    val msg = if (result.message.isNotEmpty()) result.message else VPNApplication.context.getString(2131820985)
                    sendCodeState.value =
                        ApiResult.Failure(ApiError(result.code, msg))
                }
            } catch (e: Throwable) {
                sendCodeState.value =
                    ApiResult.Failure(ApiError(-1, VPNApplication.context.getString(2131820985)))
            }
        }
    }

}
