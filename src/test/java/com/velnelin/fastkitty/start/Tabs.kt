package com.velnelin.fastkitty.start

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.ui.MainActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Helpers the tab tests share: a main-screen tab, a list's laid-out rows, an app installed on the device.

inline fun <reified T> MainActivity.tab(): T = supportFragmentManager.fragments.first { it is T } as T

/** The list's rows as a tall screen would show them. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    return (0 until childCount).map { getChildAt(it) }.filter { it.findViewById<View>(R.id.accelerateBtn) != null }
}

fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

/** Installs (or with [versionCode] null removes) an app and sends the broadcast the system sends. */
fun installApp(pkg: String, versionCode: Long?) {
    val app = RuntimeEnvironment.getApplication()
    val pm = shadowOf(app.packageManager)
    if (versionCode == null) {
        pm.deletePackage(pkg)
    } else {
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            versionName = "v$versionCode"
            longVersionCode = versionCode
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
    }
    val action = if (versionCode == null) Intent.ACTION_PACKAGE_REMOVED else Intent.ACTION_PACKAGE_ADDED
    app.sendBroadcast(Intent(action, Uri.parse("package:$pkg")))
}
