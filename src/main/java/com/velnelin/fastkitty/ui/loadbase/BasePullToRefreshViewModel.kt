package com.velnelin.fastkitty.ui.loadbase

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.state.ApiResult
import app.netutil.NetworkUtils
import app.network2.ApiError
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.ui.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * 分页列表 ViewModel 基类，封装了带加载状态、统一错误处理的数据获取逻辑。
 *
 * 核心能力：
 * - [loadStateData]：统一加载状态（Initial → Done / Failure），供 Fragment 观察刷新 UI
 * - [empty]：根据返回数据判断是否为空列表
 * - [loadData]：统一处理网络请求、协程启动、加载状态和 [Response.result] 解析
 */
open class BasePullToRefreshViewModel : BaseViewModel() {

    /** 统一加载状态 LiveData，UI 层通过观察此状态控制 Loading / Error / Empty 视图 */
    val loadStateData: MutableLiveData<ApiResult> = MutableLiveData()

    var hasMore = true

    /** 页码 */
    var page = 1

    /** 数据是否为空（根据返回数据的字符串表示判断） */
    var empty = false

    /**
     * 加载成功
      */
    private fun postSuccess(loadStateData: MutableLiveData<ApiResult>) {
        loadStateData.value = ApiResult.Done
    }

    /**
     * 开始加载
      */
    private fun postLoading(loadStateData: MutableLiveData<ApiResult>) {
        loadStateData.value = ApiResult.Initial
    }

    /**
     * 加载失败
     */
    private fun postError(loadStateData: MutableLiveData<ApiResult>, apiError: ApiError) {
        loadStateData.value = ApiResult.Failure(apiError)
        // Only code 0 goes to handleError. The codes built here (-100, -1, -2) never match, and
        // 200 posts Done, so only a server response with code 0 reaches it.
        if (apiError.code == 0) {
            handleError(apiError)
        }
    }

    /**
     * 加载数据（使用基类的 [loadStateData] 作为加载状态）
     *
     * @param liveData       用于发布加载结果的 LiveData 数据通道
     * @param api            异步 API 请求（返回 Response<T>）
     */
    fun <T> loadData(
        liveData: MutableLiveData<T>,
        api: suspend CoroutineScope.() -> Response<T>
    ): Job? {
        // This uses loadStateData, the channel the fragment base class observes.
        return loadData(liveData, loadStateData, api = api)
    }

    /** Another name for the [loadData] below, with map as proccessResult and work as api. */
    fun <T> launchLoad(
        liveData: MutableLiveData<T>,
        loadState: MutableLiveData<ApiResult>,
        map: ((T?) -> T?)? = null,
        work: suspend CoroutineScope.() -> Response<T>
    ): Job? = loadData(liveData, loadState, map, work)

    /**
     * 统一加载方法，处理实际的网络请求、协程调度和结果解析。
     *
     * 请求流程：
     * 1. 若网络不可用：直接 [postError]，不发起请求
     * 2. [postLoading] 发布初始加载状态（UI 显示 Loading）
     * 3. 调用 [api] 获取结果
     * 4. 若 [Response.code] == 200：取 [Response.result]，可选应用 [proccessResult]，写入 [liveData]
     * 5. 若 [Response.code] != 200：[postError] 发布失败状态
     * 6. 若发生异常：[postError] 发布失败状态
     *
     * @param liveData       结果数据通道
     * @param loadState      加载状态通道
     * @param proccessResult 可选的结果后处理函数
     * @param api            异步 API 请求
     */
    fun <T> loadData(
        liveData: MutableLiveData<T>,
        loadState: MutableLiveData<ApiResult>,
        proccessResult: ((T?) -> T?)? = null,
        api: suspend CoroutineScope.() -> Response<T>
    ): Job? {
        // With no network, Failure is posted without a preceding Initial and no request starts.
        // The null Job tells the caller nothing was launched.
        if (!NetworkUtils.instance.isNetworkAvailable()) {
            postError(loadState, ApiError(-100, VPNApplication.context.getString(R.string.network_error)))
            return null
        }
        // Initial is posted before launching, so it is set synchronously. Setting value needs the
        // main thread, so loadData must be called from it.
        postLoading(loadState)
        return viewModelScope.launch {
            try {
                val response = api()
                if (response.code == 200) {
                    val data = response.result
                    var processedData = data
                    if (proccessResult != null) {
                        processedData = proccessResult(processedData)
                    }
                    // The data is published before Done, so observers of liveData already hold the
                    // new rows when the load state changes.
                    liveData.value = processedData
                    // 根据字符串表示判断数据是否为空
                    val dataStr = processedData.toString()
                    // An empty list prints as "[]" and a null result as "null". Any other string,
                    // including that of an empty map, counts as non-empty.
                    empty = (dataStr == "[]" || dataStr == "null")
                    postSuccess(loadState)
                } else {
                    val msg = if (response.message.isNotEmpty()) response.message
                        else VPNApplication.context.getString(R.string.txt_request_failed)
                    postError(loadState, ApiError(response.code, msg))
                }
            } catch (e: CancellationException) {
                // A cancellation while this job is still active gets an empty message, so the fragment
                // shows no toast for it. A cancelled job posts nothing.
                if (isActive) {
                    postError(loadState, ApiError(-2, ""))
                }
                throw e
            } catch (e: Throwable) {
                postError(loadState, ApiError(-1, VPNApplication.context.getString(R.string.txt_request_failed)))
            }
        }
    }
}
