package com.velnelin.fastkitty.me

import com.velnelin.fastkitty.login.signIn
import android.view.View
import app.download.DownloadKeys
import app.prefs.PrefsFacade
import app.prefs2.AccelerationSettings
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.databinding.FragmentSettingBinding
import com.velnelin.fastkitty.ui.me.SettingActivity
import com.velnelin.fastkitty.ui.me.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

class SettingTest : BackendTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(): FragmentSettingBinding {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        return (activity.supportFragmentManager.fragments[0] as SettingFragment).binding
    }

    private fun confirm() = tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_btn)!!)

    @Test
    fun settingsAreStoredWhereTheAppReadsThemAndTheScreenFollowsLogin() {
        val cached = File(app.getExternalFilesDir(""), "cached.bin").apply { writeBytes(ByteArray(4096)) }
        val ui = open()
        assertEquals(View.GONE, ui.btnLogout.visibility)

        tap(ui.ivDeleteApkSettingIcon)
        assertTrue(AccelerationSettings.isDeleteApkEnabled(app))
        assertTrue(PrefsFacade.get<Boolean>(DownloadKeys.IS_PACKAGE_AUTOCLEAR))
        tap(ui.ivAcceleratedStartGameIcon)
        assertFalse(AccelerationSettings.isAcceleratedStartGame(app))
        tap(ui.ivDoubleChannelAccelerationCover)
        confirm()
        assertTrue(ui.ivDoubleChannelAccelerationIcon.isChecked)
        assertTrue(AccelerationSettings.isDoubleChannelAccelerationEnabled(app))

        assertEquals("4K", ui.tvClearTheCacheContent.text.toString())
        tap(ui.rlClearTheCache)
        confirm()
        assertFalse(cached.exists())
        assertEquals("未占用缓存，无需清理", ui.tvClearTheCacheContent.text.toString())

        // LoginSession posts login_success on EventBus; the screen's handler shows the logout button.
        signIn(backend, "13800000001")
        assertEquals(View.VISIBLE, ui.btnLogout.visibility)
    }

    @Test
    fun emptyCacheAndSwitchingDualChannelOffAskNothing() {
        AccelerationSettings.setDoubleChannelAcceleration(app, true)
        val ui = open()

        tap(ui.rlClearTheCache)
        assertNull(ShadowDialog.getLatestDialog())
        tap(ui.ivDoubleChannelAccelerationCover)
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(AccelerationSettings.isDoubleChannelAccelerationEnabled(app))
    }
}
