package com.velnelin.fastkitty.accelerate

import android.widget.Button
import app.accelerate.AccelerateManager
import app.accelerate.TraceRouteTask
import app.netutil.PingResultReader
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.velnelin.fastkitty.ui.networkcheck.NetworkCheckActivity
import com.velnelin.fastkitty.ui.networkcheck.NetworkCheckFragment
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.zjl.acceleratorloading.LoadingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AccelerateRulesTest : BackendTest() {

    private fun read(output: String, mode: Int): List<String> {
        val seen = mutableListOf<String>()
        PingResultReader(output.byteInputStream(), object : PingResultReader.PingResultListener {
            override fun onDelay(delay: Int) { seen.add("delay $delay") }
            override fun onDelayWithType(delay: Int, pingType: Int) { seen.add("delay $delay type $pingType") }
            override fun onPacketLossWithType(pingType: Int) { seen.add("loss type $pingType") }
            override fun onPingResults(delays: MutableList<Int>, pingType: Int) { seen.add("results $delays type $pingType") }
        }, mode, 2).run()
        return seen
    }

    @Test
    fun pingDelayIsTheTimeFieldNotTheSequenceNumber() {
        val replies = "PING 127.0.0.1 (127.0.0.1) 56(84) bytes of data.\n" +
            "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=12.4 ms\n" +
            "64 bytes from 127.0.0.1: icmp_seq=2 ttl=64 time=30.9 ms\n"
        assertEquals(listOf("delay 12 type 2", "delay 30 type 2"), read(replies, 1))
        assertEquals(listOf("results [12, 30] type 2"), read(replies, 5))
        assertEquals(listOf("loss type 2"), read("1 packets transmitted, 0 received, 100% packet loss, time 0ms\n", 1))
    }

    @Test
    fun aHopThatDidNotAnswerIsSkippedAndTheNextHopIsUploaded() {
        logIn(backend)
        AccelerateManager.connectedIp = "127.0.0.1"
        TraceRouteTask.OnNetTraceUpdated("1\t\t***")
        TraceRouteTask.OnNetTraceUpdated("2\t\t127.0.0.1\t\t7.2 ms\t")
        idleUntil { backend.networkLogs().isNotEmpty() }
        Thread.sleep(300)
        assertEquals(7, backend.networkLogs().single()["delay_route"].asInt)
    }

    @Test
    fun registerPopupButtonOpensTheRegisterPage() {
        logIn(backend)
        // Game 2 must be registered first: tapping the connected game's logo offers the register popup.
        val (game, node) = gameAndNode(201, 2)
        val screen = openAccelerateScreen(game, node)
        tap(screen.findViewById<LoadingView>(R.id.accelerateStateView)!!)
        val app = RuntimeEnvironment.getApplication()
        idleUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        tap(shadowOf(app).latestPopupWindow.contentView.findViewById<Button>(R.id.btn_go_register)!!)
        val page = shadowOf(app).nextStartedActivity
        assertTrue(page.getStringExtra("pageUrl")!!.endsWith("/pages/register.html"))
        assertTrue(!shadowOf(app).latestPopupWindow.isShowing)
    }

    @Test
    fun networkCheckWithoutANetworkShowsTheErrorScreen() {
        logIn(backend)
        val (game, node) = gameAndNode()
        val screen = openAccelerateScreen(game, node)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        tap(screen.findViewById<View>(R.id.networkCheckLayout)!!)
        val check = Robolectric.buildActivity(NetworkCheckActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(View.VISIBLE, check.get().findViewById<Button>(R.id.retest_btn)!!.visibility)
        // Turning the phone rebuilds the screen and the error page in it, once.
        check.recreate()
        assertEquals(View.VISIBLE, check.get().findViewById<Button>(R.id.retest_btn)!!.visibility)
        later()
        assertEquals(1, check.get().supportFragmentManager.fragments.first { it is NetworkCheckFragment }.childFragmentManager.fragments.size)
    }
}
