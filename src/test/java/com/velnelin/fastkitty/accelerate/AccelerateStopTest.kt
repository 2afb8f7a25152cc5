package com.velnelin.fastkitty.accelerate

import android.content.ComponentName
import android.content.Intent
import android.widget.Button
import app.accelerate.AccelerateManager
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AccelerateStopTest : BackendTest() {

    @Test
    fun stopButtonEndsTheTunnelAndTheAcceleration() {
        // Robolectric binds no service by itself: the VPN service's binder is handed to bindService.
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(OpenVPNService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, OpenVPNService::class.java), service.onBind(Intent(OpenVPNService.START_SERVICE)))
        logIn(backend)
        val (game, node) = gameAndNode()
        val screen = openAccelerateScreen(game, node)
        assertTrue(AccelerateManager.isAcceleratingValue())
        var state: String? = null
        VpnStatus.addStateListener(object : VpnStatus.StateListener {
            override fun updateState(s: String?, msg: String?, resId: Int, level: ConnectionStatus?, intent: Intent?) { state = s }
            override fun setConnectedVPN(uuid: String?) {}
        })
        tap(screen.findViewById<Button>(R.id.stopButton)!!)
        tap(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.confirm_btn)!!)
        // The tunnel reports it ended, the stop's usage report reaches the server, the screen closes.
        idleUntil { state == "NOPROCESS" && backend.nodeUses().isNotEmpty() }
        assertTrue(screen.isFinishing)
        assertFalse(AccelerateManager.isAcceleratingValue())
        assertEquals("", AccelerateManager.messageLiveData.value)
        assertEquals(node.logId, backend.nodeUses().single()["log_id"].asInt)
    }
}
