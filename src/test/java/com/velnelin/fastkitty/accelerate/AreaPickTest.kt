package com.velnelin.fastkitty.accelerate

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.CommonDialog
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.accelerate.AccelerateActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AreaPickTest : BackendTest() {

    @Test
    fun pickingAnAreaOpensTheAccelerateScreenWithItsNode() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.game1"
            versionName = "1.2.0"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.game1" }
        })
        logIn(backend)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = main.get()
        tap(activity.findViewById(R.id.menu_accelerate)!!)
        // My games lists the installed game 1; its area button opens the game-area dialog.
        idleUntil { (activity.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 0 }
        tap(activity.findViewById<RecyclerView>(R.id.recyclerView)!!.getChildAt(0).findViewById<TextView>(R.id.areaBtn)!!)
        var areas: RecyclerView? = null
        idleUntil {
            later()
            areas = ShadowDialog.getLatestDialog()?.findViewById(R.id.dialog_fragment_recycle_view)
            (areas?.childCount ?: 0) > 1
        }
        // The second area (102) is picked; its node is fetched, then the first-time dual-channel prompt shows.
        tap(areas!!.getChildAt(1).findViewById<TextView>(R.id.area_item)!!)
        idleUntil { later(); ShadowDialog.getLatestDialog() is CommonDialog }
        tap(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.cancel_btn)!!)
        var started = shadowOf(app).nextStartedActivity
        while (started != null && started.component?.className != AccelerateActivity::class.java.name) {
            started = shadowOf(app).nextStartedActivity
        }
        val node = started.getParcelableExtra<VpnNode>("node")!!
        assertEquals(102, started.getParcelableExtra<Game>("game")!!.currentArea!!.id)
        assertEquals("1195", node.port)
        assertEquals(listOf("127.0.0.1/32"), node.routeList)

        // Turning the phone rebuilds My games; the area already picked starts nothing again.
        main.recreate()
        later(2000)
        assertEquals(null, generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == AccelerateActivity::class.java.name })
    }
}
