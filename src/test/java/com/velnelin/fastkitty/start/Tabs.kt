package com.velnelin.fastkitty.start

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.discover.DiscoverFragment
import com.velnelin.fastkitty.ui.MainActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Helpers the tab tests share: a main-screen tab, a list's laid-out rows, an app installed on the device.

inline fun <reified T> MainActivity.tab(): T = supportFragmentManager.fragments.first { it is T } as T

/** Opens Discover from the bottom bar and returns its first region's game list once its rows show. */
fun BackendTest.discoverList(main: MainActivity): RecyclerView {
    tap(main.findViewById(R.id.menu_discover)!!)
    val discover = main.tab<DiscoverFragment>()
    idleUntil { discover.childFragmentManager.fragments.any { it.isResumed } }
    val list = discover.childFragmentManager.fragments.first { it.isResumed }.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
    idleUntil { list.rows().size >= 4 }
    return list
}

/** The list's game rows that the window shows. */
fun RecyclerView.rows(): List<View> =
    (0 until childCount).map { getChildAt(it) }.filter { it.findViewById<View>(R.id.accelerateBtn) != null }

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
