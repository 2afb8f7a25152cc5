/*
 * Base view model whose LiveData streams for loading, errors, empty state and expired login are
 * observed by BaseFragment. requestData checks the network and may flag loading. It then runs the
 * suspend call in viewModelScope and turns the Response into data, an empty flag or an ApiError.
 */
package com.velnelin.fastkitty.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.Response
import app.accelerate.LoginSession
import app.network2.ApiError
import app.netutil.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    /**
     * 加载
     */
    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * 错误信息
     */
    val errorLiveData = MutableLiveData<ApiError>()

    /**
     * 空布局
     */
    val emptyLiveData = MutableLiveData<Boolean>()

    /**
     * 登录失效
     */
    val loginRequiredLiveData = MutableLiveData<Boolean>()

    /**
     * 显示空布局
     */
    fun showEmpty() {
        emptyLiveData.value = true
    }

    /**
     * 显示加载动画
     */
    fun showLoading() {
        loadingLiveData.value = true
    }

    /**
     * 隐藏加载动画
     */
    fun hideLoading() {
        loadingLiveData.value = (false)
    }

    /**
     * 当接口出现错误的时候需要处理的信息都可以写在这里
     *
     * @param error
     */
    fun handleError(error: ApiError) {
        errorLiveData.value = error
        // Code 0 counts as an expired login. The error is posted first, then the redirect flag,
        // then the session is logged out.
        if (error.code == 0) {
            loginRequiredLiveData.value = false
            LoginSession.instance.logout()
        }
    }

    protected fun <T> MutableLiveData<T>.load(
        withLoading: Boolean = false,
        api: suspend CoroutineScope.() -> Response<T>
    ) {
        requestData(this, withLoading, api)
    }

    protected fun <T> requestData(
        data: MutableLiveData<T>,
        withLoading: Boolean = false,
        api: suspend CoroutineScope.() -> Response<T>
    ) {
        // Offline requests fail at once, without launching a coroutine. withLoading selects -1,
        // otherwise -2.
        if (!NetworkUtils.instance.isNetworkAvailable()) {
            handleError(
                ApiError(
                    if (withLoading) -1 else -2,
                    VPNApplication.context.getString(R.string.network_error)
                )
            )
            return
        }
        if (withLoading) {
            showLoading()
        }
        viewModelScope.launch {
            try {
                val result = api.invoke(this)
                // Only 200 counts as success. hideLoading runs on every path, even when loading
                // was never shown.
                if (result.code == 200) {
                    hideLoading()
                    // A null result makes !! throw, and the catch below reports it as a failed
                    // request.
                    data.value = result.result!!
                    // The check compares text, so an empty list printed as "[]" shows the empty
                    // layout, but only when withLoading is set.
                    if (withLoading && (result.result.toString() == "[]" || result.result.toString() == "null")) {
                        showEmpty()
                    }
                } else {
                    hideLoading()
                    handleError(ApiError(result.code, result.message))
                }
            } catch (e: Throwable) {
                hideLoading()
                handleError(
                    ApiError(
                        if (withLoading) -1 else -2,
                        VPNApplication.context.getString(R.string.request_fail_please_retry_later)
                    )
                )
                e.printStackTrace()
            }
        }
    }

    /**
     * 加载初始化数据
     */
    open fun loadInitialData() {}
}
