package com.velnelin.fastkitty.accelerate

import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.accelerate.AccelerateManager
import com.airbnb.lottie.LottieAnimationView
import com.github.mikephil.charting.charts.LineChart
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.networkcheck.NetworkCheckActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NetworkCheckTest : BackendTest() {

    @Test
    fun checkFromTheAccelerateScreenShowsTheServersVerdictAndTheChart() {
        val app = RuntimeEnvironment.getApplication()
        // Animations on, as on a phone: the check moves one step on each loop of its animation.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
        logIn(backend)
        val (game, node) = gameAndNode()
        tap(openAccelerateScreen(game, node).findViewById<View>(R.id.networkCheckLayout)!!)
        val check = Robolectric.buildActivity(NetworkCheckActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Robolectric's network is mobile: the node host 127.0.0.1 is pinged five times.
        idleUntil { AccelerateManager.primaryPingTimes != null }
        // Robolectric plays an endless animation with one repeat only, at once; a phone loops it,
        // and each loop carries the check one step on, to its result.
        check.findViewById<LottieAnimationView>(R.id.lv_4g)!!.apply { repeatCount = 10; playAnimation() }
        idleUntil { later(); check.findViewById<TextView>(R.id.tv_network_status_tip)?.text?.isNotEmpty() == true }
        assertEquals("网络状况良好，平均延迟 0ms", check.findViewById<TextView>(R.id.tv_network_status_tip)!!.text.toString())
        assertEquals(View.VISIBLE, check.findViewById<View>(R.id.greendot_network_check_view)!!.visibility)
        assertEquals(5, check.findViewById<LineChart>(R.id.lineChart)!!.data.entryCount)
    }
}
