package com.velnelin.fastkitty.login

import android.content.Context
import android.telephony.TelephonyManager
import android.view.View
import app.prefs2.AuthStore
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.databinding.FragmentLoginBinding
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.login.LoginActivity
import com.velnelin.fastkitty.ui.login.LoginFragment
import com.velnelin.fastkitty.ui.me.MeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SmsLoginTest : BackendTest() {

    private val phone = "13800000001"

    private fun openLogin(): Pair<LoginActivity, FragmentLoginBinding> {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as LoginFragment
        return activity to fragment.binding
    }

    @Test
    fun smsLoginStoresTheSessionAndTheMeTabShowsTheNick() {
        // A phone without a SIM card reports an empty operator name (Robolectric's default is null).
        val telephony = RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)
        shadowOf(telephony as TelephonyManager).setSimOperatorName("")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.menu_me)!!)
        idleUntil { main.supportFragmentManager.fragments.any { it is MeFragment && it.isResumed } }
        val me = main.supportFragmentManager.fragments.first { it is MeFragment } as MeFragment

        val (activity, ui) = openLogin()
        ui.etPhone.setText(phone)
        tap(ui.tvSendCode)
        idleUntil { ui.tvCountdown.visibility == View.VISIBLE }
        ui.etCode.setText(backend.lastCode(phone))
        tap(ui.ivAgree)
        tap(ui.tvLogin)
        idleUntil { activity.isFinishing }

        assertEquals(phone, backend.phoneOfToken(AuthStore.getToken()))
        assertEquals("测试用户甲", me.binding.tvAccount.text.toString())
    }

    /** Each missing piece stops the login where the code stops it, with the code's own message. */
    @Test
    fun aBadNumberAMissingCodeOrAnUntickedBoxStopTheLogin() {
        val (activity, ui) = openLogin()
        ui.etPhone.setText("")
        assertFalse(ui.tvSendCode.isEnabled)
        assertFalse(ui.tvLogin.isEnabled)

        ui.etPhone.setText("138-0000-00")
        tap(ui.tvSendCode)
        idleUntil { ShadowToast.getTextOfLatestToast() == "请输入正确的11位手机号" }

        ui.etPhone.setText(phone)
        assertFalse(ui.tvLogin.isEnabled)

        ui.etCode.setText("000000")
        if (ui.ivAgree.isSelected) tap(ui.ivAgree)
        tap(ui.tvLogin)
        assertEquals("请确认并同意隐私协议条款", ShadowToast.getTextOfLatestToast())

        tap(ui.ivAgree)
        tap(ui.tvLogin)
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(activity.isFinishing)
    }
}
