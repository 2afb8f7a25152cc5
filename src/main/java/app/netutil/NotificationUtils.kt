/*
 * Tells whether the app may post notifications and opens the system screen where the user can
 * change that. On Android O and later the check calls the notification service's
 * areNotificationsEnabledForPackage through reflection. Earlier versions ask AppOpsManager about
 * the OP_POST_NOTIFICATION operation, also through reflection. Both paths keep the initial true
 * when reflection fails, so an error reads as notifications enabled.
 */
package app.netutil

import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

object NotificationUtils {
    @JvmStatic val instance get() = this

    /**
     * 检查通知栏是否开启
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        val appInfo = context.applicationInfo
        val pkgName = context.applicationContext.packageName
        val uid = appInfo.uid
        var result = true

        // From O on, the answer comes from the service object that getService returns; any
        // exception leaves result true and returns it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val method = notificationManager.javaClass.getDeclaredMethod("getService")
                method.isAccessible = true
                val iNotificationManager = method.invoke(notificationManager)
                // The package name and uid identify this app to the service, and the primitive int
                // parameter type must match for the lookup to succeed.
                val method2 = iNotificationManager.javaClass.getDeclaredMethod("areNotificationsEnabledForPackage", String::class.java, Int::class.javaPrimitiveType)
                method2.isAccessible = true
                result = method2.invoke(iNotificationManager, pkgName, uid) as Boolean
            } catch (e: Exception) {
            }

            return result
        }

        try {
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val appOpsClass = Class.forName(AppOpsManager::class.java.name)
            val checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
            val opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
            // OP_POST_NOTIFICATION is static, so the object passed to get is ignored. Only
            // MODE_ALLOWED for this uid and package counts as enabled.
            val value = opPostNotificationValue.get(Int::class.java) as Int
            result = checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkgName) as Int == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * 打开应用详情设置页
     */
    fun openAppNotificationSettings(context: Context) {
        val intent = Intent()
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // SDK 9 and later open the app details screen through a package: Uri. Version 8 and below
        // name a settings activity explicitly and pass the package as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", context.packageName, null as String?)
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.action = "android.intent.action.VIEW"
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", context.packageName)
        }

        // There is no catch here, so a settings activity that cannot be resolved throws to the
        // caller.
        context.startActivity(intent)
    }

}
