/*
 * Hosts the app's three main tabs in a ViewPager2 with a custom bottom navigation bar, and on
 * creation starts the background work the screen depends on. It loads server and channel configs
 * and the installed-app list, restores the download queue from the first database snapshot,
 * listens for app install and uninstall broadcasts, and subscribes to EventBus. Tab changes come
 * from two places: nav taps go straight to the pager through BottomNavListener, while code calls
 * MainViewModel.selectTab, whose LiveData drives the pager through InitialPageObserver. Either
 * way, the page-change callback then highlights the matching nav item. initViewModels must run
 * before initUI, because initUI observes and calls into both view models.
 */
package com.velnelin.fastkitty.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.database.FastKittyDatabase
import com.velnelin.fastkitty.databinding.ActivityMainBinding
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.discover.DiscoverFragment
import com.velnelin.fastkitty.ui.discover.InstalledAppViewModel
import com.velnelin.fastkitty.ui.me.MeFragment
import com.velnelin.fastkitty.ui.mygame.MyGameFragment
import com.velnelin.fastkitty.view.BottomNavigationView
import com.tencent.bugly.beta.Beta
import app.accelerate.DownloadManager
import app.download3.GameDownloadInfo
import app.search.model.SearchAction
import app.prefs2.AccelerationSettings
import app.netutil.AppPreferences
import app.netutil.EventTracker
import app.netutil.ToastUtils
import app.download.DownloadKeys
import app.prefs.PrefsFacade
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
 *  The app main UI.
 *
 */
@Route(path = "/app/MainActivity")
class MainActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate; the nested listener and observer classes read the same binding to move
     * the pager.
     */
    private lateinit var binding: ActivityMainBinding

    /**
     * Built once in initUI. The adapter hands out these exact instances, and onNewIntent and
     * BottomNavListener index into them by tab position.
     */
    private lateinit var fragmentList: List<Fragment>
    /**
     * Nullable so onDestroy only unregisters a receiver that was actually registered.
     */
    private var installReceiver: AppInstallReceiver? = null
    private lateinit var downloadObserver: Observer<List<GameDownloadInfo>>
    /**
     * Set by the first download-list emission so later database changes are ignored for this
     * activity instance.
     */
    private var ready = false

    private lateinit var viewModel: MainViewModel
    private lateinit var installedAppViewModel: InstalledAppViewModel

    /**
     * Filled by ARouter injection from the intent's "from" extra and compared in onNewIntent to
     * choose a tab.
     */
    @JvmField
    @Autowired(name = "from", required = true)
    var from: String? = null

    /**
     * Tab position injected from the "index" extra; it keeps its current value when the extra is
     * absent.
     */
    @JvmField
    @Autowired(name = "index", required = true)
    var index: Int? = 0

    /**
     * Two presses within 2000 ms exit. The first press shows a toast and records the time. Because
     * lastBackPressed starts at 0, the first press always toasts; a second press 1500 ms later
     * then exits.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastBackPressed >= 2000) {
            ToastUtils.showMessage("再按一次退出")
            lastBackPressed = currentTime
        } else {
            super.onBackPressed()
            // The pending hint toast is cancelled so it does not outlive the activity.
            ToastUtils.cancelToast()
        }

    }

    /**
     * 创建 Activity。
     *
     * 1、注册 AppInstallReceiver，接收安装/卸载应用的广播。
     * 2、监听数据库中的下载列表。
     * 3、加载全部已安装应用列表。
     * 4、加载服务器配置和渠道配置。
     */
    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // initViewModels runs first so the view models exist before initUI uses them.
        initViewModels()
        initUI()

        // 检查更新，注册全局事件监听。
        Beta.checkUpgrade(false, false)
        // Needed for onEvent to receive SearchAction; paired with unregister in onDestroy.
        EventBus.getDefault().register(this)

        // 从配置读取“删除APK配置”，设置到全局配置。
        PrefsFacade.set(
            DownloadKeys.IS_PACKAGE_AUTOCLEAR, AccelerationSettings.isDeleteApkEnabled(baseContext)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        if (installReceiver != null) AppInstallReceiver.unregister(this, installReceiver!!)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because it sets LiveData directly. Only
     * "update_accelerate_game" is handled, and a missing bundle sets gameId to null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SearchAction) {
        when (event.action) {
            "update_accelerate_game" -> viewModel.gameId?.value = event.bundle?.getInt("gameId")
        }
    }

    /**
     * setIntent comes before inject so ARouter reads the new intent's extras rather than the
     * launch intent's. "MessageServiceImpl" jumps to tab index. "DiscoverTab" opens tab 1 and then
     * the Discover sub-tab at index. handleFromIntent runs last, so its tab-0 choice overrides
     * both.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        ARouter.getInstance().inject(this)
        if (from == "MessageServiceImpl") {
            viewModel.selectTab(index!!)
        }
        if (from == "DiscoverTab") {
            viewModel.selectTab(1)
            // Position 1 holds the DiscoverFragment instance created in initUI.
            val discoverFragment = (fragmentList[1] as? DiscoverFragment)!!
            discoverFragment.selectTab(index!!)
        }
        handleFromIntent(intent)
    }

    /**
     * MainViewModel is scoped to this activity and starts both config requests right away.
     * InstalledAppViewModel is scoped to the application, so its list is shared, yet it is
     * reloaded on every MainActivity creation.
     */
    private fun initViewModels() {
        viewModel = ViewModelProvider(this)
            .get(MainViewModel::class.java)
            .apply {
                loadServerConfig()
                loadChannelConfig()
            }

        // 全局单例。
        installedAppViewModel = ViewModelProvider(getApplication() as VPNApplication)
            .get(InstalledAppViewModel::class.java)
            .apply {
                loadInstalledApps()
            }
    }

    private fun initUI(): ActivityMainBinding {
        // 监听数据库中的下载列表，只处理首次回调。
        downloadObserver = object : Observer<List<GameDownloadInfo>> {
            // Only the first database snapshot is used: it replaces DownloadManager's list and
            // resumes queued downloads.
            override fun onChanged(list: List<GameDownloadInfo>) {
                if (ready) return
                ready = true
                DownloadManager.replaceDownloadInfoList(list.toMutableList())
                DownloadManager.resumeDownloadQueue()
            }
        }
        // Observation is tied to this activity's lifecycle, so no emission arrives after it is
        // destroyed.
        val gameLiveData = FastKittyDatabase.database.downloadDao().observeAllDownloads()
        gameLiveData.observe(this, downloadObserver!!)

        // Views
        fragmentList = listOf(MyGameFragment(), DiscoverFragment(), MeFragment())
        binding.viewPager.apply {
            // The item count is fixed at 3 to match fragmentList, and createFragment returns the
            // prebuilt instances instead of new ones.
            adapter = object : FragmentStateAdapter(this@MainActivity) {
                override fun getItemCount(): Int {
                    return 3
                }

                override fun createFragment(position: Int): Fragment {
                    return fragmentList[position]
                }
            }
            // 设置 ViewPager 切换页面时的回调
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Keeps the nav highlight in sync when the page is changed in code.
                    binding.navView.setItemSelected(position)
                }
            })
            // Swiping is disabled, so pages change only through the nav bar or selectedTab. A
            // limit of 2 keeps all three pages alive.
            isUserInputEnabled = false
            offscreenPageLimit = 2
        }

        // 底部 Tab 选中监听。
        binding.navView.setOnNavigationItemSelectedListener(BottomNavListener(binding, this))
        // selectedTab starts at 1, so the screen opens on Discover unless something selects
        // another tab.
        viewModel.selectedTab.observe(this, InitialPageObserver(binding))

        // 安装广播监听。
        installReceiver = AppInstallReceiver.register(this)
        installReceiver!!.setOnInstallListener(object : AppInstallReceiver.InstallListener {
            // On an install, the screen switches to tab 0 and adds the package to the shared list.
            // It also drops that package's download, deleting the APK when the setting allows.
            override fun onAppInstalled(packageName: String) {
                viewModel.selectTab(0)
                installedAppViewModel.addPackage(packageName)
                DownloadManager.removeDownload(
                    packageName, AccelerationSettings.isDeleteApkEnabled(
                        baseContext
                    )
                )
            }

            override fun onAppUninstalled(packageName: String) {
                installedAppViewModel.removePackage(packageName)
            }
        })

        // 有本地游戏时，展示第一个 Tab。
        if (AppPreferences.getHasLocalGame()) {
            // Posting defers the switch until queued main-thread work has run. It moves the pager
            // directly and leaves selectedTab unchanged.
            binding.viewPager.post { binding.viewPager
                .setCurrentItem(0, false) }
        }

        return binding
    }

    private fun handleFromIntent(intent: Intent?) {
        // String?.equals returns false for a null extra, so an intent without "from" changes
        // nothing. Any listed activity name selects tab 0.
        val from = intent?.getStringExtra("from")
        if (from.equals("DownloadManagerActivity") || from.equals("SearchActivity")
            || from.equals("AboutActivity") || from.equals("SettingActivity")
            || from.equals("WebViewActivity") || from.equals("GPlayWebViewActivity")
            || from.equals("FeedbackActivity") || from.equals("LoginActivity")
            || from.equals("AccelerateActivity") || from.equals("XapkInstallActivity")
            || from.equals("NetworkCheckActivity") || from.equals("MessageActivity")
            || from.equals("LoginUtilActivity") ) {
            viewModel.selectTab(0)
        }
    }

    class BottomNavListener(
        private val binding: ActivityMainBinding,
        private val activity: MainActivity
    ) :
        BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(position: Int) {
            selectPage(position)
            activity.trackTabClick(position)
        }

        private fun selectPage(position: Int) {
            // Tapping a different tab jumps there without animation unless a fake drag is running.
            // Tapping the current tab forwards to the fragment's onTabReselected if it implements
            // TabReselectListener.
            if (binding.viewPager.currentItem != position) {
                // 如果 ViewPager 正在被手动拖动，则不进行切换
                if (!binding.viewPager.isFakeDragging) {
                    // 切换页面时不产生滑动动画。
                    binding.viewPager.setCurrentItem(position, false)
                }
            } else {
                val fragment = activity.fragmentList[position]
                if (fragment is TabReselectListener) fragment.onTabReselected()
            }
        }
    }

    /**
     * 监听选中 Tab 的变化。
     */
    class InitialPageObserver(private val binding: ActivityMainBinding) : Observer<Int> {
        override fun onChanged(position: Int) {
            // Moves the pager without animation; onPageSelected then updates the nav bar.
            binding.viewPager.setCurrentItem(position, false)
        }
    }

    /**
     * Implemented by tab fragments that want to react when their already-selected tab is tapped
     * again.
     */
    interface TabReselectListener {
        fun onTabReselected()
    }

    /**
     * Timestamp of the last back press that showed the exit hint.
     */
    private var lastBackPressed: Long = 0

    private fun trackTabClick(index: Int) {
        // Maps positions to analytics names, so index 1 reports "find". Any unknown index is
        // reported as "mine".
        val tabName = when (index) {
            0 -> "speed" // 加速主页
            1 -> "find"  // 发现主页
            2 -> "mine"  // 我的主页
            else -> "mine"
        }

        val params = mapOf("tab" to tabName)
        EventTracker.trackEvent("main_tabs_click", params)
    }
}
