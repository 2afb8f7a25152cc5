/*
 * Reads device identifiers, screen metrics and SIM state through platform services reached via the
 * application context. getDeviceId prefers a MAC address from getMacAddress and falls back to
 * getAndroidId when the MAC is empty or all zero. getMacAddress tries WifiInfo first; when that
 * returns the placeholder "02:00:00:00:00:00", it tries the wlan0 network interface and then the
 * sysfs file. Screen methods use getRealMetrics, so their sizes include system bars.
 */
package app.netutil

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import com.velnelin.fastkitty.VPNApplication
import java.io.File
import java.io.FileNotFoundException
import java.net.NetworkInterface
import java.util.Collections
import java.util.regex.Matcher
import java.util.regex.Pattern

object DeviceInfo {
    @JvmStatic val instance get() = this


    /**
     * Returns the wlan0 hardware address as uppercase hex pairs joined by colons. It returns "" if
     * wlan0 is absent, has no hardware address, or enumeration throws.
     */
    fun getWifiMacAddress(): String {
        try {
            val all = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                if (!nif.name.equals("wlan0", true)) {
                    continue
                }
                val macBytes = nif.hardwareAddress ?: return ""
                val res1 = StringBuilder()
                for (b in macBytes) {
                    res1.append(String.format("%02X:", b))
                }
                if (res1.isNotEmpty()) {
                    // Drops the trailing colon left by the loop.
                    res1.deleteCharAt(res1.length - 1)
                }
                return res1.toString()
            }
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * 获取AndroidId
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String {
        try {
            val cr: ContentResolver = VPNApplication.context.contentResolver
            if (cr != null) {
                return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID)
            }
        } catch (ignored: Exception) {

        }
        return ""
    }

    /**
     * 获取屏幕高度,像素
     */
    fun getScreenHeight(): Int {
        val metrics = DisplayMetrics()
        (VPNApplication.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(
            metrics
        )
        return metrics.heightPixels
    }

    /**
     * 获取屏幕dpi分辨率的方法
     * ldpi120
     * mdpi160
     * hdpi240
     * xhdpi320
     * xxhdpi480
     * xxxhdpi 640
     * tv213
     */
    fun getScreenDensityBucket(): String {
        // Maps densityDpi to a bucket name: the standard values map directly, and intermediate
        // values map to nearby buckets (for example 420 gives "xxhdpi" and 213 gives "tv"). Any
        // unlisted value is returned as its number, so 390 gives "390".
        val metrics = DisplayMetrics()
        val windowManager = VPNApplication.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(metrics)
        var dpiName: String
        when (metrics.densityDpi) {
            120 -> {
                dpiName = "ldpi"
            }
            160 -> {
                dpiName = "mdpi"
            }
            213 -> {
                dpiName = "tv"
            }
            240 -> {
                dpiName = "hdpi"
            }
            320 -> {
                dpiName = "xhdpi"
            }
            480 -> {
                dpiName = "xxhdpi"
            }
            640 -> {
                dpiName = "xxxhdpi"
            }
            140 -> {
                dpiName = "mdpi"
            }
            180 -> {
                dpiName = "hdpi"
            }
            200 -> {
                dpiName = "hdpi"
            }
            220 -> {
                dpiName = "hdpi"
            }
            260 -> {
                dpiName = "xhdpi"
            }
            280 -> {
                dpiName = "xhdpi"
            }
            300 -> {
                dpiName = "xhdpi"
            }
            340 -> {
                dpiName = "xxhdpi"
            }
            360 -> {
                dpiName = "xxhdpi"
            }
            400 -> {
                dpiName = "xxhdpi"
            }
            420 -> {
                dpiName = "xxhdpi"
            }
            440 -> {
                dpiName = "xxhdpi"
            }
            450 -> {
                dpiName = "xxhdpi"
            }
            560 -> {
                dpiName = "xxxhdpi"
            }
            600 -> {
                dpiName = "xxxhdpi"
            }
            else -> {
                dpiName = "${metrics.densityDpi}"
            }
        }
        return dpiName
    }

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        val macAddress: String = getMacAddress()

        return if (macAddress.isNotEmpty()) {
            //MAC地址全为0时视为无效，改用AndroidId
            val mac: String = macAddress.replace(":", "")
            // Colons are stripped first. A MAC made only of decimal digits that parses to 0, such
            // as "00:00:00:00:00:00", falls back to the Android ID. Any MAC containing hex
            // letters, such as "A1:...", is kept as is.
            if (!mac.matches(Regex("[0-9]+")) || mac.toLong() != 0L) {
                macAddress
            } else {
                getAndroidId()
            }
        } else {
            getAndroidId()
        }
    }

    /**
     * 获取屏幕宽度,像素
     */
    fun getScreenWidth(): Int {
        val metrics = DisplayMetrics()
        (VPNApplication.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(
            metrics
        )
        return metrics.widthPixels
    }

    fun getSimOperator2(): String {
        val tmgr: TelephonyManager =
            VPNApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tmgr.simOperator
    }

    fun getSimOperatorName2(): String {
        val tmgr: TelephonyManager =
            VPNApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tmgr.simOperatorName
    }

    @SuppressLint("HardwareIds")
    fun getMacAddress(): String {
        var macAddress = ""
        // From API 23, a MAC is read only when NetworkUtils.getNetworkType() equals
        // AppState.ReadyState; in every other case the result is "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && NetworkUtils.instance.getNetworkType() != AppState.ReadyState) {
            return ""
        }
        try {
            val wifiMgr =
                VPNApplication.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                    ?: return macAddress
            val wifiInfo = wifiMgr.connectionInfo
            macAddress = if (wifiInfo != null) wifiInfo.macAddress else ""
            // WifiInfo reports this fixed placeholder when the real address is hidden, so two
            // other sources are tried in order.
            if (("02:00:00:00:00:00" == macAddress)) {
                macAddress = getWifiMacAddress()
                if (macAddress.isEmpty()) {
                    macAddress = readMacFromSys(wifiMgr)
                }
            }

            if (macAddress.isEmpty()) {
                return macAddress
            }
            // Accepts six hex pairs that use either all '-' or all ':' as separators; any other
            // shape returns "".
            val p: Pattern = Pattern.compile("^[a-fA-F0-9]{2}((-[a-fA-F0-9]{2}){5}|(:[a-fA-F0-9]{2}){5})$")
            val m: Matcher = p.matcher(macAddress)

            if (!m.find())
                return ""

        } catch (e: Exception) {
        }
        return macAddress
    }

    /**
     * Only unknown and absent count as not ready, so a locked SIM (for example PIN required) still
     * gives true.
     */
    fun isSimReady(): Boolean {
        val tmgr: TelephonyManager =
            VPNApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = tmgr.simState
        return simState != TelephonyManager.SIM_STATE_UNKNOWN && simState != TelephonyManager.SIM_STATE_ABSENT
    }

    /**
     * Uses the same rule as isSimReady: "none" for an unknown or absent SIM, "have" otherwise.
     */
    fun getSimStateLabel(): String {
        val tmgr: TelephonyManager =
            VPNApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = tmgr.simState
        val label: String
        label =
            if (simState == TelephonyManager.SIM_STATE_UNKNOWN || simState == TelephonyManager.SIM_STATE_ABSENT) "none" else {
                "have"
            }
        return label
    }

    @Throws(FileNotFoundException::class)
    fun readMacFromSys(wifiMgr: WifiManager): String {
        val wifiState: Int = wifiMgr.wifiState
        var readFromSys = ""

        wifiMgr.isWifiEnabled = true
        try {
        val file = File("/sys/class/net/wlan0/address")
        if (file.exists()) {
            val sb = StringBuilder()
            file.readLines().forEach {
                sb.append(it)
            }
            readFromSys = sb.toString()
        }
        } finally {
        // 恢复读取前的WiFi开关状态
        wifiMgr.isWifiEnabled = WifiManager.WIFI_STATE_ENABLED == wifiState
        }

        return readFromSys
    }
}
