/*
 * Requests a cellular network with internet capability and binds the whole process to it when the
 * system delivers one. It also tracks a current and a previous network-type code: 1 is the Wi-Fi
 * constant, 2 the cellular one, and 0 is anything else. startNetworkRequest stores the transport
 * and binding flag that the shared callback reads later, then registers that single callback.
 * stopNetworkRequest unbinds the process, unregisters the callback and re-detects the type.
 * refreshNetwork runs that teardown and re-detection whenever isNetworkReady is false.
 */
package app.accelerate

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import app.netutil.AppState
import app.netutil.NetworkUtils

/*
网络状态管理工具
负责监测并切换Wi-Fi与移动数据网络状态。
 */
object NetworkSwitcher {
    @JvmStatic val instance get() = this

    // 网络类型标识
    private var networkType = 0

    // 前一网络状态
    var lastNetType = 0
        private set

    // 当前网络状态
    var currentNetType = 0
        private set

    // 定义 Wi-Fi 类型常量
    const val TRANSPORT_WIFI = 1

    // 定义移动数据类型常量
    const val TRANSPORT_CELLULAR = 2

    // 使用静态字段来存储连接状态
    private var transportType = TRANSPORT_WIFI

    // 网络状态判定
    private var bindingTransport = false

    // 连接管理器
    private val connectivityManager = NetworkUtils.instance.getConnectivityManager()

    // 网络回调
    private val networkCallback = BindingNetworkCallback()

    // 网络请求是否已注册
    private var requestRegistered = false

    /**
     * A single instance serves every request, so the same object is unregistered and registered
     * again on each startNetworkRequest.
     */
    internal class BindingNetworkCallback : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Only the cellular-only request registers this callback, so any network arriving here
            // is marked with the cellular code before it is bound.
            currentNetType = TRANSPORT_CELLULAR
            // 将进程绑定到可用网络
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager?.bindProcessToNetwork(network)
            } else {
                ConnectivityManager.setProcessDefaultNetwork(network)
            }
            // Pings run only if the last startNetworkRequest asked for binding. transportType is
            // the value stored there, so with the default of 1 only pingNodeHost runs.
            if (bindingTransport) {
                // 测试ping节点连接
                AccelerateManager.instance.pingNodeHost(transportType)
                if (transportType == 5) {
                    // 测试ping当前连接的节点
                    AccelerateManager.instance.pingCurrentNode()
                }
            }
        }
    }

    // 获取网络类型标识
    fun getNetworkType(): Int {
        return networkType
    }

    // 设置网络类型标识
    fun setNetworkType(type: Int) {
        networkType = type
    }

    // 更新上一网络状态
    fun commitNetType() {
        lastNetType = currentNetType
    }

    // 网络状态更新
    fun refreshNetwork() {
        // If a cellular binding from an earlier request exists, it is torn down first. The type is
        // then re-detected and copied into lastNetType, so both fields match afterwards.
        if (!isNetworkReady) {
            if (currentNetType == TRANSPORT_CELLULAR) {
                // 解除进程的网络绑定
                stopNetworkRequest()
            }
            detectNetType()
            lastNetType = currentNetType
        }
    }

    // 检测网络类型
    fun detectNetType() {
        // Maps NetworkUtils' state objects to codes: ReadyState gives 1, StoppedState gives 2, and
        // any other state gives 0.
        val state = NetworkUtils.instance.getNetworkType()
        if (state == AppState.ReadyState.instance) {
            currentNetType = TRANSPORT_WIFI
        } else if (state == AppState.StoppedState.instance) {
            currentNetType = TRANSPORT_CELLULAR
        } else {
            currentNetType = 0
        }
    }

    // 判断当前网络状态是否适用于执行某些任务
    val isNetworkReady: Boolean
        get() = NetworkUtils.instance.isWifiConnected() && NetworkUtils.instance.isMobileDataAndVpnActive()

    // 注册并请求移动数据网络
    fun startNetworkRequest(
        bindingTransport: Boolean,
        transportType: Int = TRANSPORT_WIFI
    ) {
        // Stored before registering because onAvailable reads these fields when the network
        // arrives, which can happen after this method returns.
        this.transportType = transportType
        this.bindingTransport = bindingTransport
        // Without binding, the current type is recorded as the previous one right away.
        if (!this.bindingTransport) {
            lastNetType = currentNetType
        }
        if (connectivityManager != null) {
            val builder = NetworkRequest.Builder()
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            val requestNetwork = builder.build()
            // The callback is registered once, through the request.
            if (requestRegistered) {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            }
            connectivityManager.requestNetwork(
                requestNetwork,
                networkCallback
            )
            requestRegistered = true
        }
    }

    // 解除进程的网络绑定并重新检测网络类型
    fun stopNetworkRequest() {
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(null)
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null)
            }
            if (requestRegistered) {
                connectivityManager.unregisterNetworkCallback(networkCallback)
                requestRegistered = false
            }
        }
        // Runs even when no ConnectivityManager is available, so currentNetType is refreshed in
        // every case.
        detectNetType()
    }
}
