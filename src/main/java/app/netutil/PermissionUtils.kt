/*
 * Checks and requests runtime permissions and opens the app's settings page. Before Android M
 * every permission counts as granted; from M on, ContextCompat checks it against
 * VPNApplication.context. Both request overloads use code 98, so the result arrives in
 * onRequestPermissionsResult with that code whichever host asked.
 */
package app.netutil

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.velnelin.fastkitty.VPNApplication

object PermissionUtils {
    @JvmStatic val instance get() = this

    /**
     * 检查权限
     *
     * @param permission 权限名称
     * @return 权限已经拒绝为true，否则为false
     */
    fun isPermissionDenied(permission: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        return ContextCompat.checkSelfPermission(VPNApplication.context, permission) == PackageManager.PERMISSION_DENIED
    }

    /**
     * 申请权限
     */
    fun requestPermissions(fragment: Fragment, permissions: Array<String>) {
        fragment.requestPermissions(permissions, 98)
    }

    /**
     * 申请权限
     */
    @SuppressLint("NewApi")
    fun requestPermissions(activity: Activity, permissions: Array<String>) {
        // Activity.requestPermissions exists only from API 23, and the lint warning is suppressed,
        // so callers must check the version first.
        activity.requestPermissions(permissions, 98)
    }

    /**
     * 打开设置
     */
    fun openAppSettings(activity: Activity) {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts("package", VPNApplication.context.packageName, null)
        intent.data = uri
        try {
            // Code 99 returns to the activity's onActivityResult when the user leaves settings; a
            // failed launch is silently ignored.
            activity.startActivityForResult(intent, 99)
        } catch (ignored: Exception) {
        }
    }
}
