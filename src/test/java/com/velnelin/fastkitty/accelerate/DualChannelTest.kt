package com.velnelin.fastkitty.accelerate

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.widget.TextView
import app.accelerate.NetworkSwitcher
import app.prefs2.AccelerationSettings
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSubscriptionManager

class DualChannelTest : BackendTest() {

    @Test
    fun channelButtonTurnsOnWifiAndMobileTogether() {
        // A phone on Wi-Fi with mobile data on and a SIM ready.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val phone = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1)
        shadowOf(phone).setTelephonyManagerForSubscriptionId(1, phone)
        shadowOf(phone).setDataEnabled(true)
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY)
        logIn(backend)
        val (game, node) = gameAndNode()
        val screen = openAccelerateScreen(game, node)
        val channel = screen.findViewById<TextView>(R.id.accelerateChannel)!!
        assertEquals("单通道加速中", channel.text.toString())
        tap(channel)
        tap(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm_btn)!!)
        assertEquals("双通道加速中", channel.text.toString())
        assertTrue(AccelerationSettings.isDoubleChannelAccelerationEnabled(app))
        // The acceleration runs on Wi-Fi, the mobile network standing by.
        assertEquals(listOf(1, 1), listOf(NetworkSwitcher.currentNetType, NetworkSwitcher.lastNetType))
    }
}
