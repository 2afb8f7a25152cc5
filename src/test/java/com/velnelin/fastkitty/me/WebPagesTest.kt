package com.velnelin.fastkitty.me

import com.velnelin.fastkitty.login.signIn
import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.gplay.popup.GplayApplyPopup
import app.repository.GameRepository
import com.alibaba.android.arouter.launcher.ARouter
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.me.AboutActivity
import com.velnelin.fastkitty.ui.me.AboutFragment
import com.velnelin.fastkitty.ui.me.MeFragment
import com.velnelin.fastkitty.ui.web.GPlayWebViewActivity
import com.velnelin.fastkitty.ui.web.WebViewActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WebPagesTest : BackendTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun started(): Intent {
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    private fun webView(activity: Activity) = shadowOf(activity.findViewById<WebView>(R.id.webView)!!)

    @Test
    fun aboutShowsTheVersionAndOpensTheAgreementsWithTheSession() {
        val token = signIn(backend, "13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.menu_me)!!)
        val me = main.supportFragmentManager.fragments.filterIsInstance<MeFragment>().single().binding
        tap(me.vAboutItem)
        val about = Robolectric.buildActivity(AboutActivity::class.java, started()).setup().get()
        val ui = (about.supportFragmentManager.fragments[0] as AboutFragment).binding
        assertEquals("v 1.0.0.1", ui.tvVersion.text.toString())

        tap(ui.tvPrivacyProtocol)
        assertEquals(backend.baseUrl() + "pages/privacy.html", started().getStringExtra("pageUrl"))
        tap(ui.tvUserProtocol)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, started()).setup().get()
        assertEquals(backend.baseUrl() + "pages/user_protocol.html", webView(page).lastLoadedUrl)
        assertEquals(token, webView(page).lastAdditionalHttpHeaders["Authorization"])
        // A link to another origin loads without the session.
        val other = backend.baseUrl().replace("127.0.0.1", "localhost") + "pages/help.html"
        val web = page.findViewById<WebView>(R.id.webView)!!
        webView(page).webViewClient.shouldOverrideUrlLoading(web, other)
        assertEquals(other, webView(page).lastLoadedUrl)
        assertNull(webView(page).lastAdditionalHttpHeaders?.get("Authorization"))
    }

    @Test
    fun aRoutedNoticeLinkIsInjectedAndAGplayPageGetsItsHideScript() {
        val url = backend.baseUrl() + "pages/notice.html#3"
        ARouter.getInstance().build("/app/WebViewActivity").withString("from", "MessageServiceImpl")
            .withString("pageUrl", url).withString("pageTitle", "").navigation()
        val notice = Robolectric.buildActivity(WebViewActivity::class.java, started()).setup().get()
        assertEquals("MessageServiceImpl", notice.from)
        assertEquals(url, webView(notice).lastLoadedUrl)

        // The accelerate screen's popup for a game that needs an account (game 2), and its register button.
        val register = runBlocking { GameRepository().getRegisterInfo(2) }.result!!.data
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val popup = GplayApplyPopup(host, View.OnClickListener {
            GPlayWebViewActivity.start(host, register.register_url, jsCode = register.js_code)
        }, register.register_hint)
        popup.showAtLocation(host.window.decorView, Gravity.BOTTOM, 0, 0)
        val shown = shadowOf(app).latestPopupWindow.contentView
        assertEquals("该游戏需要先注册账号才能进入", shown.findViewById<TextView>(R.id.tv_tip)!!.text.toString())
        tap(shown.findViewById<View>(R.id.btn_go_register)!!)

        val gplay = Robolectric.buildActivity(GPlayWebViewActivity::class.java, started()).setup().get()
        val web = gplay.findViewById<WebView>(R.id.webView)!!
        assertEquals(register.register_url, shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.onPageFinished(web, register.register_url)
        assertEquals("javascript:hideView();", shadowOf(web).lastLoadedUrl)
    }
}
