package com.velnelin.fastkitty.start

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.CommonDialog
import backend.LocalBackend
import com.google.gson.JsonArray
import app.dialog.DownloadTipsDialog
import com.velnelin.fastkitty.widget.GameAreaDialog
import app.prefs2.LoginUserStore
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.accelerate.later
import com.velnelin.fastkitty.download.DownloadTestSupport
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.api.user.User
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.login.LoginUtilActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The game row's button on the Discover list: its status decides what a tap starts. */
class GameRowTest : BackendTest() {

    @Before
    fun loggedOut() = LoginUserStore.clearUser() // the store outlives a test

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    private fun hotRows(): List<View> {
        DownloadTestSupport.allowInstalls()
        installApp("com.example.game1", 120)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return discoverList(main).rows() // with a local game the shell opens on My games
    }

    private fun View.tapButton() {
        Thread.sleep(850) // taps closer than 800 ms apart are dropped
        tap(findViewById<TextView>(R.id.accelerateBtn)!!)
    }

    @Test
    fun downloadOffersTheDownloadAndAccelerateAsksForLoginFirst() {
        val rows = hotRows()
        assertEquals("加速", rows[0].text(R.id.accelerateBtn))   // Star Racer, installed
        assertEquals("下载", rows[1].text(R.id.accelerateBtn))   // Ocean Legends, not installed

        rows[1].tapButton()
        idleUntil { ShadowDialog.getLatestDialog() is DownloadTipsDialog }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)!!)

        rows[0].tapButton()
        assertEquals(LoginUtilActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aGameWithoutDownloadSaysSoAndALoggedInAccelerateAsksForTheArea() {
        LoginUserStore.saveUser(User("1", "Tester", "13800000001", ""))
        val rows = hotRows()
        rows[2].tapButton()   // Pixel Farm: the server has no download (code 110)
        idleUntil { ShadowDialog.getLatestDialog() is CommonDialog }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content_view)!!.text.startsWith("暂未提供该游戏的下载"))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn)!!)

        rows[0].tapButton()   // Star Racer has two areas and none chosen yet
        idleUntil { ShadowDialog.getLatestDialog() is GameAreaDialog }
    }

    @Test
    fun aWithdrawnGameLeavesTheListAndTheRowsBelowTakeUpItsRank() {
        val rows = hotRows()
        val list = rows[1].parent as RecyclerView
        // The server withdraws Ocean Legends (code 100) after the list has shown it.
        (LocalBackend::class.java.getDeclaredField("games").apply { isAccessible = true }.get(backend) as JsonArray).remove(1)
        rows[1].tapButton()
        idleUntil { list.rows().none { it.text(R.id.titleView) == "Ocean Legends" } }
        later(2000)
        val sky = list.rows().first { it.text(R.id.titleView) == "Sky Tactics" }
        assertEquals(View.VISIBLE, sky.findViewById<View>(R.id.rankLogoView)!!.visibility) // third now, not "4"
        assertEquals(View.INVISIBLE, sky.findViewById<View>(R.id.rankTextView)!!.visibility)
    }
}
