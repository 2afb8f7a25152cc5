package com.velnelin.fastkitty.me

import android.app.Notification
import android.app.NotificationManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import com.igexin.sdk.message.GTTransmitMessage
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.getui.service.GeTuiIntentService
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushAndUpgradeTest : BackendTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Hands [payload] to the app's GeTui service, as the SDK does with a pass-through message. */
    private fun push(payload: String) = Robolectric.buildService(GeTuiIntentService::class.java).create().get()
        .onReceiveMessageData(app, GTTransmitMessage("app", "task-1", "msg-1", payload.toByteArray(), app.packageName, "cid-1"))

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun aPushIsShownAndItsTapOpensTheMainScreenOnItsTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        push("""{"type":1,"title":"新活动","content":"点击查看","sendTime":1735689600,"jumpType":5,"jumpTag":""}""")
        val shown = notifications().single()
        assertEquals("新活动", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("getui", shown.channelId)

        shown.contentIntent.send()
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        main.newIntent(shadowOf(app).nextStartedActivity)
        assertEquals(2, main.get().findViewById<ViewPager2>(R.id.viewPager)!!.currentItem)
    }

    @Test
    fun onlyPushesOfAShownKindForThisVersionAreShown() {
        push("""{"type":0,"title":"a","jumpType":1}""")
        push("""{"type":1,"title":"b","version":"2.0.0","versionTag":"ge","jumpType":1}""")
        push("""{"type":1,"title":"c","version":"1.0.0.1","versionTag":"eq","jumpType":1}""")
        assertEquals(listOf("c"), notifications().map { it.extras.getString(Notification.EXTRA_TITLE) })
    }

    @Test
    fun theUpgradeCheckLetsTheMainScreenStart() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Lifecycle.State.RESUMED, main.lifecycle.currentState)
        // Registered on the line after Beta.checkUpgrade in onCreate.
        assertTrue(EventBus.getDefault().isRegistered(main))
    }
}
