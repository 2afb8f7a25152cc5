package com.velnelin.fastkitty.start

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import backend.LocalBackend
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.discover.DiscoverFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

class DiscoverTest : BackendTest() {

    private fun discover(): DiscoverFragment =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().tab<DiscoverFragment>()

    private fun DiscoverFragment.list(region: Int): View {
        val pager = requireView().findViewById<ViewPager>(R.id.viewPager)!!
        idleUntil { pager.adapter?.count == 3 }
        tap(requireView().findViewById<ViewGroup>(R.id.magicIndicator)!!.allViews.filterIsInstance<TextView>().toList()[region])
        idleUntil { childFragmentManager.fragments.any { it.isResumed } }
        return childFragmentManager.fragments.first { it.isResumed }.requireView()
    }

    private fun View.titles() = findViewById<RecyclerView>(R.id.recyclerView)!!.rows().map { it.text(R.id.titleView) }

    @Test
    fun eachRegionTabPagesItsGamesAndPullToRefreshReloads() {
        val discover = discover()
        val hot = discover.list(0)
        // Page 1 holds four games; the footer loads page 2 with the last two.
        idleUntil { hot.titles().size == 6 }
        assertEquals(listOf("Star Racer", "Ocean Legends", "Pixel Farm", "Sky Tactics", "Puzzle Garden", "Night Runner"), hot.titles())

        val global = discover.list(2)
        idleUntil { global.titles() == listOf("Ocean Legends", "Sky Tactics") }

        val swipe = global.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        swipe.isRefreshing = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { !swipe.isRefreshing }
        assertEquals(listOf("Ocean Legends", "Sky Tactics"), global.titles())
    }

    @Test
    fun aRegionThatFailsToLoadShowsTheRetryViewWhoseButtonLoadsIt() {
        val discover = discover()
        val hot = discover.list(0)
        idleUntil { hot.titles().size == 6 }
        val port = backend.port()
        backend.stop()
        val global = discover.list(2)
        val retry = { global.findViewById<View>(R.id.btn_retry) }
        idleUntil { retry()?.isShown == true }

        backend = LocalBackend.start(port, File("stubs/backend/data"))
        tap(retry()!!)
        idleUntil { global.titles() == listOf("Ocean Legends", "Sky Tactics") }
    }
}
