package com.velnelin.fastkitty.accelerate

import android.widget.TextView
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

// The acceleration clock reads System.currentTimeMillis; instrumenting its package puts it on
// Robolectric's clock, so a minute of acceleration passes in the test at once.
@Config(instrumentedPackages = ["app.accelerate"])
class AccelerateStartTest : BackendTest() {

    @Test
    fun connectedScreenShowsTimeAndDelayAndReportsUsageAndRoute() {
        logIn(backend)
        val (game, node) = gameAndNode()
        val screen = openAccelerateScreen(game, node)
        // A minute on: one usage report and the traceroute's hop to 127.0.0.1 reach the server.
        idleUntil { later(1000); backend.networkLogs().isNotEmpty() && backend.nodeUses().isNotEmpty() }
        assertTrue(screen.findViewById<TextView>(R.id.accelerateTimeView)!!.text.startsWith("00:01:"))
        // The node host 127.0.0.1 answers within a millisecond.
        assertEquals("0", screen.findViewById<TextView>(R.id.delayView)!!.text.toString())
        val use = backend.nodeUses().single()
        assertEquals(listOf(node.logId, 101, 1), listOf(use["log_id"].asInt, use["node_id"].asInt, use["game_id"].asInt))
        val log = backend.networkLogs().single()
        assertEquals(listOf("127.0.0.1", "1", "101"), listOf(log["node_ip"].asString, log["game_id"].asString, log["node_id"].asString))
    }
}
