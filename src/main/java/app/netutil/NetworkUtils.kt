/*
 * Answers connectivity questions through the ConnectivityManager of VPNApplication.context:
 * whether mobile data is on, whether the active network is available, and what kind of link is in
 * use, either as an AppState value or as a name such as WIFI or 4G. getNetworkTypeName carries
 * most of the logic. isWifiConnected compares against its result, and from Android M on it relies
 * on getConnectedNetworkInfo to fall back from the active network to another connected one. Most
 * queries return false, ErrorState or NOT_REACHABLE instead of throwing when the manager or the
 * network info is missing.
 */
package app.netutil

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import com.velnelin.fastkitty.VPNApplication

object NetworkUtils {
    /**
     * Returns the object itself, so Java callers can write NetworkUtils.getInstance().
     */
    @JvmStatic val instance get() = this
    /**
     * 返回移动数据是否已启用，并且SIM卡是否已就绪
     */
    fun isMobileDataAndVpnActive(): Boolean {
        // The check short-circuits, so DeviceInfo.isSimReady runs only when mobile data reads as
        // enabled.
        return isMobileDataEnabled() && DeviceInfo.isSimReady()
    }

    /**
     * 返回是否启用移动数据
     */
    fun isMobileDataEnabled(): Boolean {
        try {
            getConnectivityManager()?.run {
                // getMobileDataEnabled is looked up by name through reflection. If it is absent or
                // inaccessible, the exception is swallowed and false is returned, the same result
                // as when there is no manager.
                val method = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
                method.isAccessible = true
                return method.invoke(this) as Boolean
            }
        } catch (ignore: Exception) {
        }

        return false
    }

    /**
     * 根据当前活动网络的连接类型返回对应的状态
     */
    fun getNetworkType(): AppState {
        // ErrorState remains when there is no manager, no active network, or the active network is
        // not connected.
        var appState: AppState = AppState.ErrorState

        getConnectivityManager()?.run {
            activeNetworkInfo?.run {
                if (isConnected) {
                    // Wi-Fi maps to ReadyState and mobile to StoppedState; any other connected
                    // type, such as Ethernet, maps to RunningState.
                    when (type) {
                        ConnectivityManager.TYPE_WIFI -> { // 1
                            appState = AppState.ReadyState
                        }

                        ConnectivityManager.TYPE_MOBILE -> { // 0
                            appState = AppState.StoppedState
                        }
                        else -> appState = AppState.RunningState
                    }
                }
            }
        }

        return appState
    }

    /**
     * 网络类型
     *
     * @return 例如：WIFI、2G、3G、4G、5G
     */
    fun getNetworkTypeName(): String {
        // This is a hard cast, unlike getConnectivityManager, so a null service throws here
        // instead of giving a fallback.
        val cm = VPNApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = when {
            // Below M the active network is taken even when it is not connected. From M on, only a
            // network that reports isConnected counts, and anything else becomes null.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                cm.activeNetworkInfo
            }
            else -> {
                getConnectedNetworkInfo(cm)?.takeIf { it.isConnected }
            }
        }

        // 判定是否连接状态
        if (networkInfo == null) {
            return "NOT_REACHABLE"
        }
        // 判定是否为 Wi-Fi 连接
        if (ConnectivityManager.TYPE_WIFI == networkInfo.type) {
            return "WIFI"
        }
        // 判定数据接入类型
        return when (networkInfo.subtype) {
            // For mobile links the subtype holds a TelephonyManager NETWORK_TYPE value:
            // NETWORK_TYPE_EDGE gives 2G, NETWORK_TYPE_HSPA gives 3G and NETWORK_TYPE_LTE gives
            // 4G.
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> {
                "2G"
            }
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> {
                "4G"
            }
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> {
                "3G"
            }
            TelephonyManager.NETWORK_TYPE_NR -> {
                "5G"
            }
            else -> {
                // Unlisted subtypes are matched by name, ignoring case, so a name of wcdma still
                // yields 3G. A null or any other name yields UNKNOWN.
                val ss = networkInfo.subtypeName
                // 中国移动 联通 电信 三种 3G 制式
                if (ss.equals("TD-SCDMA", ignoreCase = true) || ss.equals("WCDMA", ignoreCase = true) || ss.equals("CDMA2000", ignoreCase = true)) {
                    "3G"
                } else {
                    "UNKNOWN"
                }
            }
        }
    }

    /**
     * 返回当前活动网络是否可用
     */
    fun isNetworkAvailable(): Boolean {
        getConnectivityManager()?.run {
            // isAvailable reports that connectivity is possible, which is not the same as being
            // connected.
            return activeNetworkInfo?.isAvailable ?: false
        }
        return false
    }

    /**
     * 返回当前是否已连接到Wi-Fi
     */
    fun isWifiConnected(): Boolean {
        // Because it reuses getNetworkTypeName, it inherits that method's choice of network on
        // Android M and later.
        return "WIFI" == getNetworkTypeName()
    }

    /**
     * 返回已连接的网络信息
     */
    fun getConnectedNetworkInfo(connectivityManager: ConnectivityManager): NetworkInfo? {
        // Returns the active network when it is connected, otherwise the first connected entry of
        // allNetworks. If none is connected, it returns the info of the last network checked, or
        // the original active info when allNetworks is empty, and that result may be null or
        // disconnected, which is why getNetworkTypeName filters it with takeIf.
        val allNetworks = connectivityManager.allNetworks
        var networkInfo = connectivityManager.activeNetworkInfo

        // 当前活动网络未连接时，依次查找其他已连接的网络
        if (networkInfo == null || !networkInfo.isConnected) {
            allNetworks.forEach {
                networkInfo = connectivityManager.getNetworkInfo(it)
                if (networkInfo?.isConnected == true) {
                    return networkInfo
                }
            }
        }
        return networkInfo
    }

    /**
     * 连接管理器
     */
    fun getConnectivityManager(): ConnectivityManager? {
        // The safe cast yields null instead of throwing, and the ?.run callers turn that null into
        // their default results.
        return VPNApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }
}
