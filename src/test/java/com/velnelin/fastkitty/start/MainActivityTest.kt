package com.velnelin.fastkitty.start

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.netutil.AppPreferences
import app.prefs2.ChannelConfigStore
import app.prefs2.ServerConfigStore
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.discover.DiscoverFragment
import com.velnelin.fastkitty.ui.me.MeFragment
import com.velnelin.fastkitty.ui.mygame.MyGameFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class MainActivityTest : BackendTest() {

    private fun pager(main: MainActivity) = main.findViewById<ViewPager2>(R.id.viewPager)!!

    @Test
    fun theShellShowsThreeTabsOnDiscoverAndLoadsTheConfigs() {
        AppPreferences.setHasLocalGame(false) // the store outlives a test
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { ServerConfigStore.getNormalQuestionUrl().isNotEmpty() && ChannelConfigStore.getPing() == 80 }

        assertEquals(1, pager(main).currentItem)
        val tabs = main.supportFragmentManager.fragments
        assertTrue(tabs.any { it is MyGameFragment } && tabs.any { it is DiscoverFragment } && tabs.any { it is MeFragment })
        tap(main.findViewById<android.view.View>(R.id.menu_me)!!)
        assertEquals(2, pager(main).currentItem)
        tap(main.findViewById<android.view.View>(R.id.menu_accelerate)!!)
        assertEquals(0, pager(main).currentItem)
        assertEquals(backend.baseUrl().trimEnd('/') + "/pages/question.html", ServerConfigStore.getNormalQuestionUrl())
    }

    @Test
    fun withALocalGameTheShellOpensOnMyGames() {
        AppPreferences.setHasLocalGame(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { pager(main).currentItem == 0 }
    }

    @Test
    fun newIntentsFromPushAndDiscoverLinksPickTheTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val discover = main.supportFragmentManager.fragments.first { it is DiscoverFragment }
        val regions = discover.requireView().findViewById<ViewPager>(R.id.viewPager)!!
        idleUntil { regions.adapter?.count == 3 }

        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("from", "MessageServiceImpl").putExtra("index", 2))
        assertEquals(2, pager(main).currentItem)
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("from", "DiscoverTab").putExtra("index", 3))
        assertEquals(1, pager(main).currentItem)
        assertEquals(2, regions.currentItem)
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("from", "SearchActivity"))
        assertEquals(0, pager(main).currentItem)
    }

    @Test
    fun backTwiceExitsTheFirstOnlyWarns() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
