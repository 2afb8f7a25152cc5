package com.velnelin.fastkitty.start

import android.view.View
import android.widget.TextView
import app.prefs2.LoginUserStore
import app.search.model.SearchAction
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.api.user.User
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.feedback.FeedbackActivity
import com.velnelin.fastkitty.ui.login.LoginUtilActivity
import com.velnelin.fastkitty.ui.me.AboutActivity
import com.velnelin.fastkitty.ui.me.MeFragment
import com.velnelin.fastkitty.ui.me.MessageActivity
import com.velnelin.fastkitty.ui.me.SettingActivity
import com.velnelin.fastkitty.ui.web.WebViewActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MeTest : BackendTest() {

    @Before
    fun loggedOut() = LoginUserStore.clearUser() // the store outlives a test

    private fun me(): View {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById<View>(R.id.menu_me)!!)
        return main.tab<MeFragment>().requireView()
    }

    private fun View.opens(id: Int): String? {
        tap(findViewById<View>(id)!!)
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
    }

    @Test
    fun loggedOutMeShowsTheLoginEntryTheUnreadDotAndOpensEachScreen() {
        val me = me()
        idleUntil { me.findViewById<View>(R.id.reddotMessageView)!!.visibility == View.VISIBLE }
        assertEquals("登录账号", me.text(R.id.tvAccount))
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.tvTip)!!.visibility)
        assertEquals(LoginUtilActivity::class.java.name, me.opens(R.id.vLoginArea))
        assertEquals(MessageActivity::class.java.name, me.opens(R.id.vMessageItem))
        assertEquals(FeedbackActivity::class.java.name, me.opens(R.id.vFeedbackItem))
        assertEquals(SettingActivity::class.java.name, me.opens(R.id.vSettingItem))
        assertEquals(AboutActivity::class.java.name, me.opens(R.id.vAboutItem))
        idleUntil { app.prefs2.ServerConfigStore.getNormalQuestionUrl().isNotEmpty() }
        assertEquals(WebViewActivity::class.java.name, me.opens(R.id.vQuestionItem))
    }

    @Test
    fun aLoginShowsTheUserAndTheLoginAreaThenOpensNothing() {
        val me = me()
        LoginUserStore.saveUser(User("7", "Tester", "13800000001", ""))
        EventBus.getDefault().post(SearchAction("login_success"))
        assertEquals("Tester", me.text(R.id.tvAccount))
        assertEquals(View.GONE, me.findViewById<View>(R.id.tvTip)!!.visibility)
        assertEquals(null, me.opens(R.id.vLoginArea))
    }
}
