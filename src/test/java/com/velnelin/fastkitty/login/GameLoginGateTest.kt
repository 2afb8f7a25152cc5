package com.velnelin.fastkitty.login

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.LoginSession
import app.dialog.LoginPromptDialog
import app.prefs2.AuthStore
import app.repository.UserRepository
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.login.LoginUtilActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Game 6 (com.example.game6) is accelerated without a download, so its row offers "加速" (status 2). */
class GameLoginGateTest : BackendTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the app with game 6 installed and taps 加速 on its row in My games. */
    private fun tapAccelerateOnGame6() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.game6"
            versionName = "1.0.0"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.game6" }
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.menu_accelerate)!!)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)!!
        idleUntil { list.childCount > 0 }
        val row = list.getChildAt(0)
        assertEquals("Night Runner", row.findViewById<TextView>(R.id.titleView)!!.text.toString())
        tap(row.findViewById(R.id.accelerateBtn)!!)
    }

    private fun startedActivities() =
        generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()

    @Test
    fun aGameThatNeedsLoginOpensLoginWhileLoggedOut() {
        assertFalse(LoginSession.isLoggedIn())
        tapAccelerateOnGame6()
        assertTrue(LoginUtilActivity::class.java.name in startedActivities())
        // No node request went out: its loading dialog never showed.
        assertFalse(ShadowDialog.getLatestDialog() is LoginPromptDialog)
    }

    /** A reply with code 0 (the server no longer knows the session) logs out and opens login. */
    @Test
    fun aReplyWithCode0LogsOutAndOpensLogin() {
        val token = signIn(backend, "13800000002")
        runBlocking { UserRepository().logout() }
        assertNull(backend.phoneOfToken(token))

        tapAccelerateOnGame6()
        idleUntil { !LoginSession.isLoggedIn() }
        assertEquals("", AuthStore.getToken())
        assertTrue(LoginUtilActivity::class.java.name in startedActivities())
    }
}
