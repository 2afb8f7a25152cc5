/*
 * Gathers app and device environment facts: the channel, version strings, installed third-party
 * packages, a composed user agent, keyboard and navigation bar heights, and a process name from
 * /proc. Package data comes from getPackageInfo, which the version methods and getUserAgent both
 * call. The user agent also takes screen size and density from DeviceInfo and a network name from
 * NetworkUtils. getKeyboardHeight depends on hasSoftNavigationBar and on getNavigationBarHeight,
 * which in turn is gated by hasNavigationBar. Several lookups swallow exceptions and fall back to
 * empty, null, 0 or false.
 */
package app.netutil

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.velnelin.fastkitty.VPNApplication
import de.blinkt.openvpn.core.ICSOpenVPNApplication
import java.io.BufferedReader
import java.io.FileReader

object AppEnvInfo {
    @JvmStatic val instance get() = this

    /**
     * 渠道名称
     */
    fun getChannelName(): String {
        return "kuaibao"
    }

    /**
     * 软件版本，格式为 versionName.versionCode
     */
    fun getVersionName(): String {
        return try {
            val pkgInfo = getPackageInfo()
            // For example, versionName "2.3" with versionCode 45 gives "2.3.45".
            pkgInfo?.versionName + "." + pkgInfo?.versionCode

        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 读取系统中其他的非内置非系统应用的应用包名， 以逗号 "," 隔开
     */
    fun getThirdPartyPackages(): String {
        // Skips every app with FLAG_SYSTEM set, and also this app itself.
        val pm = ICSOpenVPNApplication.getContext().packageManager
        val apps = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        val sb = StringBuilder()
        val pkgName = VPNApplication.context.packageName
        for (item in apps) {
            if (item.flags and ApplicationInfo.FLAG_SYSTEM == 0 && item.packageName != pkgName) {
                // Each name is followed by a comma, so the result keeps a trailing comma (for
                // example "a.b,c.d,"); it is empty when no package qualifies.
                sb.append(item.packageName).append(",")

            }

        }
        return sb.toString()
    }

    /**
     *获取 UserAgent （软件信息）
     */
    fun getUserAgent(): String {
        // Builds
        // "FastKitty/<versionName>(Android;<model>;<release>;<width>x<height>;<network>;<versionCode>;<channel>;<density>)",
        // with the fields in exactly this order.
        val sb = StringBuilder("FastKitty/")
        sb.append(getPackageInfo()?.versionName)
                .append("(")
                .append("Android;")
                .append(Build.MODEL)
                .append(";")
                .append(Build.VERSION.RELEASE)
                .append(";")
                .append(DeviceInfo.getScreenWidth())
                .append("x")
                .append(DeviceInfo.getScreenHeight())
                .append(";")
                .append(NetworkUtils.instance.getNetworkTypeName())
                .append(";")
        // longVersionCode exists only from API 28; older releases fall back to the int
        // versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            sb.append(getPackageInfo()?.longVersionCode)
        } else {
            sb.append(getPackageInfo()?.versionCode)
        }
               sb.append(";")
                .append(getChannelName())
                .append(";")
                .append(DeviceInfo.getScreenDensityBucket())
                .append(")")

        return sb.toString()
    }


    /**
     * Estimates the soft keyboard height as the gap between the root view height and the bottom of
     * the visible frame. For example, root 2400, visible bottom 1500 and a 126 px navigation bar
     * in portrait give 2400 - 1500 - 126 = 774.
     */
    fun getKeyboardHeight(activity: Activity?): Int {

        if (activity == null)
            return 0
        val r = Rect()
        //获取窗口可见区域（不包括底部导航栏和可见的顶部状态栏）
        activity.window.decorView.getWindowVisibleDisplayFrame(r)
        //测量窗口的（全屏大小）高度度
        val screenHeight = activity.window.decorView.rootView.height
        //计算全屏幕的的高度与展示的可视窗口大小的差值
        var heightDiff = screenHeight - r.bottom
        //如果有底部虚拟导航栏，竖屏时减去导航栏的高度
        if (hasSoftNavigationBar(activity)) {
            // In landscape the navigation bar does not take height from the bottom, so only
            // portrait subtracts it.
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                //getNavigationBarHeight为底部导航栏的高度
                heightDiff -= getNavigationBarHeight()
            }
        }
        // Clamps negative results, such as when the navigation bar is subtracted without a
        // keyboard showing, to 0.
        return if (heightDiff >= 0) heightDiff else 0
    }

    /**
     * Returns null when the package manager reports that the app's own package is not found.
     */
    fun getPackageInfo(): PackageInfo? {
        val manager = VPNApplication.context.packageManager
        var info: PackageInfo? = null
        try {
            info = manager.getPackageInfo(VPNApplication.context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return info
    }

    fun hasNavigationBar(): Boolean {
        val app = VPNApplication.context
        val id = app.resources
                .getIdentifier("config_showNavigationBar", "bool", "android")
        // Starts from the framework bool config_showNavigationBar; a missing resource means false.
        var hasNav = if (id > 0) app.resources.getBoolean(id) else false
        try {
            // Reads the system property qemu.hw.mainkeys through reflection; "1" forces false and
            // "0" forces true. Any other value, or any reflection failure, keeps the resource
            // value.
            val c = Class.forName("android.os.SystemProperties")
            val m = c.getMethod("get", String::class.java)
            val nav = m.invoke(c, "qemu.hw.mainkeys") as String
            if ((nav == "1")) {
                hasNav = false
            } else if ((nav == "0")) {
                hasNav = true
            }
        } catch (e: Exception) {
        }

        return hasNav
    }

    /**
     * Detects a soft bar by comparing the real display size with the usable size along the axis
     * the bar takes: width in landscape, height otherwise.
     */
    fun hasSoftNavigationBar(activity: Activity?): Boolean {
        if (activity == null)
            return false
        if (Build.VERSION.SDK_INT >= 17) {
            val display = activity.windowManager.defaultDisplay
            val size = android.graphics.Point()
            val realSize = android.graphics.Point()
            display.getSize(size)
            display.getRealSize(realSize)
            return if ((activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) realSize.x != size.x else realSize.y != size.y
        } else {
            val config = ViewConfiguration.get(activity)
            val menu = config.hasPermanentMenuKey()
            val back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            // Before API 17 there is no real-size query, so a device with neither a permanent menu
            // key nor a back key is assumed to have a soft bar.
            return !menu && !back
        }
    }

    /**
     * 获取底部导航栏高度
     */
    fun getNavigationBarHeight(): Int {
        val app = VPNApplication.context
        val id = app.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // Returns 0 when the dimen is missing or hasNavigationBar reports no bar, even if the
        // resource exists.
        return if (id > 0 && hasNavigationBar()) {
            app.resources.getDimensionPixelSize(id)
        } else {
            0
        }
    }


    //读取进程名称
    fun readProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            // Reads only the first line of the process's cmdline file.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            val processName = reader.readLine()
            // An empty first line, a missing file or any read error all yield null; the reader is
            // closed in finally either way.
            return if (processName.isNullOrEmpty())
                null
            else
                processName.trim()
        } catch (e: Exception) {
        } finally {
            try {
                reader?.close()
            } catch (e: Exception) {
            }
        }
        return null
    }
}
