package com.velnelin.fastkitty.start

import android.app.Dialog
import android.widget.TextView
import app.dialog.CommonDialog
import app.dialog.PrivacyDialog
import app.netutil.AppPreferences
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.launch.LaunchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LaunchTest : BackendTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun noConsentYet() = AppPreferences.setAgreePrivacyProtocol(false) // the store outlives a test

    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

    private fun shownPrivacyDialog(): Dialog {
        idleUntil { ShadowDialog.getLatestDialog() is PrivacyDialog && ShadowDialog.getLatestDialog().isShowing }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun agreeingToTheServersPolicyTellsTheServerAndOpensTheMainScreen() {
        val launch = launch()
        val dialog = shownPrivacyDialog()
        assertEquals("隐私政策", dialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())

        tap(dialog.findViewById<TextView>(R.id.tv_agree)!!)
        idleUntil { backend.agreedKeys().isNotEmpty() }

        assertEquals(listOf("privacy-2025-03"), backend.agreedKeys())
        assertTrue(AppPreferences.getAgreePrivacyProtocol())
        assertEquals(MainActivity::class.java.name, shadowOf(launch).nextStartedActivity.component!!.className)
        assertTrue(launch.isFinishing)
    }

    @Test
    fun aSecondStartWithConsentStoredGoesStraightToTheMainScreen() {
        AppPreferences.setAgreePrivacyProtocol(true)
        val launch = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(launch).nextStartedActivity.component!!.className)
        assertTrue(launch.isFinishing)
        assertTrue(ShadowDialog.getShownDialogs().none { it is PrivacyDialog })
    }

    @Test
    fun withTheServerDownThePolicyComesFromTheAppsAsset() {
        backend.stop()
        launch()
        val dialog = shownPrivacyDialog()
        val shipped = app.assets.open("fastkitty_privacy_protocol_content.txt").reader().readText()
        assertTrue(shipped.contains(dialog.findViewById<TextView>(R.id.tv_protocol)!!.text.toString().trim()))
    }

    @Test
    fun disagreeingAsksAgainThenExitsOrShowsThePolicyAgain() {
        val launch = launch()
        val privacy = shownPrivacyDialog()
        tap(privacy.findViewById<TextView>(R.id.tv_disagree)!!)
        var ask = ShadowDialog.getLatestDialog() as CommonDialog
        assertFalse(privacy.isShowing)
        tap(ask.findViewById<TextView>(R.id.confirm_btn)!!)
        assertTrue(privacy.isShowing)
        assertFalse(launch.isFinishing)

        tap(privacy.findViewById<TextView>(R.id.tv_disagree)!!)
        ask = ShadowDialog.getLatestDialog() as CommonDialog
        tap(ask.findViewById<TextView>(R.id.cancel_btn)!!)
        assertTrue(launch.isFinishing)
        assertFalse(AppPreferences.getAgreePrivacyProtocol())
        assertTrue(backend.agreedKeys().isEmpty())
        assertEquals(null, shadowOf(launch).nextStartedActivity)
    }
}
