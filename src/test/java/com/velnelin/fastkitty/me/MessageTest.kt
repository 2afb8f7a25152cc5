package com.velnelin.fastkitty.me

import com.velnelin.fastkitty.login.signIn
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.LoginSession
import app.prefs2.MessageStore
import app.repository.MessageRepository
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.me.MeFragment
import com.velnelin.fastkitty.ui.me.MessageActivity
import com.velnelin.fastkitty.ui.me.MessageFragment
import com.velnelin.fastkitty.ui.web.WebViewActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MessageTest : BackendTest() {

    private fun row(list: RecyclerView, index: Int): View = list.getChildAt(index).findViewById<View>(R.id.clMessage)!!

    private fun openMessages(from: View? = null): RecyclerView {
        from?.let { tap(it) }
        val intent = from?.let { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        val activity = Robolectric.buildActivity(MessageActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments[0] as MessageFragment
        idleUntil { fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.childCount == 4 }
        return fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
    }

    @Test
    fun aReadNoticeIsMarkedOnTheServerOpensItsPageAndClearsTheMeDot() {
        signIn(backend, "13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        tap(main.get().findViewById<View>(R.id.menu_me)!!)
        val meFragment = main.get().supportFragmentManager.fragments.filterIsInstance<MeFragment>().single()
        idleUntil { meFragment.isResumed }
        val me = meFragment.binding

        val list = openMessages(me.vMessageItem)
        tap(row(list, 1)) // newest first: 4, 3, 2, 1; notice 3 has a link
        idleUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals(backend.baseUrl() + "pages/notice.html#3", page.getStringExtra("pageUrl"))
        idleUntil { runBlocking { MessageRepository().loadMessageList(1, 20) }.result!!.messageList!![1].read == 1 }

        main.pause().resume()
        idleUntil { me.reddotMessageView.visibility == View.GONE }
    }

    @Test
    fun loggedOutReadsStayOnTheDeviceAndKeepTheirDotOffWhenTheListReloads() {
        val app = RuntimeEnvironment.getApplication()
        LoginSession.logout()
        tap(row(openMessages(), 0)) // notice 4, no link
        assertEquals("4", MessageStore.getNids())
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertEquals(0, runBlocking { MessageRepository().loadMessageList(1, 20) }.result!!.messageList!![0].read)

        val list = openMessages()
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.reddotView)!!.visibility)
        assertEquals(View.VISIBLE, row(list, 2).findViewById<View>(R.id.reddotView)!!.visibility)
    }
}
