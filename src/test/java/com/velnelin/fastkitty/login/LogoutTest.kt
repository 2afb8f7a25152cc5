package com.velnelin.fastkitty.login

import app.accelerate.LoginSession
import app.prefs2.AuthStore
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.me.MeFragment
import com.velnelin.fastkitty.ui.me.SettingActivity
import com.velnelin.fastkitty.ui.me.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LogoutTest : BackendTest() {

    @Test
    fun logoutFromSettingsEndsTheSessionOnBothSides() {
        val token = signIn(backend, "13800000002")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.menu_me)!!)
        idleUntil { main.supportFragmentManager.fragments.any { it is MeFragment && it.isResumed } }
        val me = main.supportFragmentManager.fragments.first { it is MeFragment } as MeFragment
        tap(me.binding.vSettingItem)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        val fragment = settings.supportFragmentManager.fragments.single() as SettingFragment

        tap(fragment.binding.btnLogout)
        idleUntil { settings.isFinishing }

        assertNull(backend.phoneOfToken(token))
        assertFalse(LoginSession.isLoggedIn())
        assertEquals("", AuthStore.getToken())
        assertEquals("登录账号", me.binding.tvAccount.text.toString())
    }
}
