/*
 * Shows the discover screen as a ViewPager of DiscoverGameFragment pages under a MagicIndicator
 * tab strip. Each non-empty discoverTabs emission goes to renderTabs, which builds the navigator,
 * one page fragment per tab and the pager adapter. The list is then kept in tabs, so selectTab can
 * map a tab id to a page index. The fragments list is rebuilt on each emission and is read by the
 * adapter, onTabReselected and setIndicatorVisible.
 */
package com.velnelin.fastkitty.ui.discover

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import app.accelerate.DownloadManager
import app.netutil.DownloadRedDot
import app.netutil.EventTracker
import app.netutil.dpToPxInt
import com.velnelin.fastkitty.databinding.FragmentDiscoverBinding
import com.velnelin.fastkitty.entity.DiscoverTab
import com.velnelin.fastkitty.ui.BaseFragment
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.download.DownloadManagerActivity
import com.velnelin.fastkitty.ui.login.LoginUtilActivity
import com.velnelin.fastkitty.ui.search.SearchActivity
import com.velnelin.fastkitty.util.MagicIndicatorBindUtil
import com.velnelin.fastkitty.widget.ColorFlipPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class DiscoverFragment : BaseFragment<FragmentDiscoverBinding, DiscoverViewModel>(), MainActivity.TabReselectListener {
    /**
     * Last non-empty tab list received; selectTab reads it, so it is empty until the first
     * emission.
     */
    private var tabs = ArrayList<DiscoverTab>()
    /**
     * Kept in the same order as the tabs, so index i is the page for tab i; the pager adapter
     * reads this list directly.
     */
    private val fragments = ArrayList<DiscoverGameFragment>()

    override fun getRootView(): View = binding.llContent

    override fun initData() {
        viewModel.discoverTabs.observe(viewLifecycleOwner) { data ->
            if (!data.isNullOrEmpty()) {
                renderTabs(data)
                tabs = data as ArrayList<DiscoverTab>
            }
        }

        // Any pause update rechecks the download red dot; the emitted value itself is not used.
        DownloadManager.pauseLiveData.observe(viewLifecycleOwner) {
            binding.reddotView.isVisible = DownloadRedDot.instance.isRedDotVisible()
        }
    }

    fun selectTab(targetId: Int) {
        // There is no early exit, so if several tabs share targetId the last one wins, and an
        // unknown id leaves the page unchanged. Example: ids [3,7,9] with targetId 7 jump to index
        // 1 without animation.
        tabs.forEachIndexed { index, tab ->
            if (tab.id == targetId) {
                binding.viewPager.setCurrentItem(index, false)
            }
        }
    }

    override fun onTabReselected() {
        // Guards against a reselect before any tabs have been rendered.
        if (fragments.isEmpty()) {
            return
        }
        fragments[binding.viewPager.currentItem].scrollToTop()
    }

    object SearchClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventTracker.instance.trackEvent("discover_search_click")
            SearchActivity.start(v.context)
        }
    }

    object DownloadClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            DownloadManager.resumeQueue()
            EventTracker.instance.trackEvent("download_manager_click", mapOf("tab" to "discover"))
            DownloadManagerActivity.start(v.context)
        }
    }

    private fun renderTabs(tabList: List<DiscoverTab>) {
        val context = binding.root.context
        val commonNavigator = CommonNavigator(context)
        // The adapter reads the tabList argument rather than the tabs field, because tabs is
        // assigned only after renderTabs returns.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tabList.size
            override fun getTitleView(context: Context, index: Int): ColorFlipPagerTitleView {
                val tab = tabList[index]
                return ColorFlipPagerTitleView(context).apply {
                    setPadding(dpToPxInt(15), 0, dpToPxInt(15), 0)
                    text = tab.title
                    paint.isFakeBoldText = true
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    normalColor = Color.parseColor("#474c68")
                    selectedColor = Color.parseColor("#2797ff")

                    setOnClickListener {
                        binding.viewPager.setCurrentItem(index, false)
                        // index is zero-based, but the tracked value is one-based, so the first
                        // tab reports "1".
                        EventTracker.instance.trackEvent("discover_tabs_click", mapOf("tab" to (index + 1).toString()))
                    }
                }
            }

            override fun getIndicator(context: Context): LinePagerIndicator {
                return LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = dpToPxInt(2).toFloat()
                    lineWidth = dpToPxInt(14).toFloat()
                    roundRadius = dpToPxInt(30).toFloat()
                    yOffset = dpToPxInt(3).toFloat()
                    setColors(Color.parseColor("#2797ff"))
                }
            }
        }
        binding.magicIndicator.navigator = commonNavigator
        MagicIndicatorBindUtil.bind(binding.magicIndicator, binding.viewPager)
        // Clearing first keeps the pages in step with the new tabList when tabs are emitted again.
        fragments.clear()
        for (item in tabList) {
            fragments.add(DiscoverGameFragment.newInstance(item))
        }
        // With this behavior only the visible page reaches RESUMED; the other pages stay at
        // STARTED.
        binding.viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
        }
        // Keeps every page alive offscreen: with 4 tabs the limit is 3, so no page is destroyed
        // while swiping.
        binding.viewPager.offscreenPageLimit = fragments.size - 1
    }

    fun setIndicatorVisible(visible: Boolean) {
        if (visible) {
            if (fragments.size <= 1) {
                binding.magicIndicator.isVisible = false
            }
        } else {
            if (binding.magicIndicator.isGone) {
                binding.magicIndicator.isVisible = true
            }
        }
    }

    override fun createBinding(): FragmentDiscoverBinding {
        return FragmentDiscoverBinding.inflate(layoutInflater).apply {
            inputBackgroundView.setOnClickListener(SearchClickListener)
            ivDownloadIcon.setOnClickListener(DownloadClickListener)
        }
    }

    override fun createViewModel(): DiscoverViewModel {
        return ViewModelProvider(this).get(DiscoverViewModel::class.java)
    }

    fun openLogin() {
        // Does nothing if the fragment is not attached to an activity.
        activity?.also { LoginUtilActivity.start(it) }
    }
}
