/*
 * Runs a search screen with a home view (search history chips and a four-column grid of
 * recommended games) and a child result fragment that takes over once the search box holds
 * non-blank text. A tap on a game's button passes a debounce and a login check, and for most
 * statuses a storage permission request, before handleGameStatus dispatches on the game's numeric
 * status to a download, install or accelerate action. Acceleration stores the game in currentGame
 * and asks the view model for a VPN node for the chosen area; the node observer then opens the
 * accelerate dialog for that game. selectedGame is shared by the click handler, the permission
 * callbacks and the failure observers. The observers set up in onActivityCreated use the adapters
 * built in createBinding and the installedAppViewModel set in createViewModel, so both have to run
 * first.
 */
package com.velnelin.fastkitty.ui.search

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.flexbox.FlexboxLayoutManager
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.adapter.SearchHistoryAdapter
import com.velnelin.fastkitty.adapter.SearchRecommentAdapter
import com.velnelin.fastkitty.api.game.GameArea
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.databinding.FragmentSearchBinding
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.BaseFragment
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.accelerate.AccelerateActivity
import com.velnelin.fastkitty.ui.discover.InstalledAppViewModel
import com.velnelin.fastkitty.ui.login.LoginUtilActivity
import com.velnelin.fastkitty.widget.GameAreaDialog
import com.velnelin.fastkitty.widget.SpacingDecoration
import app.accelerate.AccelerateManager
import app.accelerate.DownloadManager
import app.accelerate.LoginSession
import app.accelerate.PackageNameHolder
import app.accelerate.PermissionHelper
import app.dialog.CommonDialog
import app.dialog.DownloadTipsDialog
import app.history.SearchHistory
import app.image.KeyboardUtils
import app.ui.accelerate.GameButtonStyler
import app.model.state.ApiResult
import app.netutil.AppPreferences
import app.netutil.DeviceInfo
import app.netutil.EventTracker
import app.netutil.PermissionUtils
import app.netutil.ToastUtils
import app.netutil.dpToPxInt
import app.search.model.SearchAction
import org.greenrobot.eventbus.EventBus

/**
 * Implements four listener interfaces so that it can pass itself as this: to the install receiver
 * in preInit, to both adapters in createBinding and to PermissionHelper in createViewModel.
 */
class SearchFragment : BaseFragment<FragmentSearchBinding, SearchViewModel>(),
    AppInstallReceiver.InstallListener, SearchRecommentAdapter.OnAccelerateBtnClickListener,
    SearchHistoryAdapter.OnHistoryClickListener, PermissionHelper.PermissionCallback {

    private lateinit var recommendAdapter: SearchRecommentAdapter
    private lateinit var historyAdapter: SearchHistoryAdapter
    private var installedAppViewModel: InstalledAppViewModel? = null
    /**
     * The game whose acceleration is under way, set by accelerateGame. connectVpnNode reads it
     * when a node arrives, so it pairs the node result with the game that asked for it.
     */
    private var currentGame: Game? = null
    /**
     * The last game whose tap got past the debounce in onAccelerateBtnClick. Permission callbacks
     * and the failure observers act on it later, so it can outlive the tap that set it.
     */
    private var selectedGame: Game? = null
    /**
     * Created once with the fragment and placed in fl_result in onActivityCreated. searchKeyword
     * sends every query to this same instance.
     */
    private val resultFragment = SearchGameResultFragment.newInstance()
    private var permissionHelper: PermissionHelper? = null
    private var installReceiver: AppInstallReceiver? = null
    /**
     * Time of the previous grid button tap, used for the 800 ms debounce. It is updated even when
     * a tap is dropped, so taps 500 ms apart keep getting dropped for as long as they continue.
     */
    private var lastClickTime: Long = 0L

    companion object {
        fun newInstance(): SearchFragment {
            return SearchFragment()
        }
    }

    /**
     * Acts on selectedGame rather than on a passed game, and does nothing when it is null.
     */
    private fun downloadSelectedGame() {
        selectedGame
            ?.let {
                viewModel.loadDownloadInfo(it)
                EventTracker.trackEvent("search_download_click", mapOf("position" to "search_re"))
            }
    }

    /**
     * Sets up a one-shot listener. On the first layout of rvRec after new games arrive, the grid
     * and its title fade in once.
     */
    private fun addLayoutChangeListener() {
        binding.rvRec.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                i: Int,
                i1: Int,
                i2: Int,
                i3: Int,
                i4: Int,
                i5: Int,
                i6: Int,
                i7: Int,
            ) {
                // Removed before fading, so that later relayouts of the grid do not restart the
                // alpha animation from 0.
                binding.rvRec.removeOnLayoutChangeListener(this)
                fadeIn(binding.rvRec)
                fadeIn(binding.tvRec)
            }

        })
    }

    /**
     * The home scroll view and the result frame are toggled as a pair, so exactly one of them is
     * shown. showSearchResult below does the reverse.
     */
    private fun showSearchHome() {
        binding.scrollView.visibility = View.VISIBLE
        binding.resultFrame.visibility = View.GONE
    }

    private fun showSearchResult() {
        binding.scrollView.visibility = View.GONE
        binding.resultFrame.visibility = View.VISIBLE
    }

    /**
     * Once permitted, the tapped game's action is carried out.
     */
    override fun onPermissionGranted() {
        // Reached after the storage permission flow that onAccelerateBtnClick, onActivityResult or
        // onRequestPermissionsResult starts, and does nothing if no game was tapped.
        selectedGame?.let { handleGameStatus(it) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 将 Fragment 添加到容器中
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_result, resultFragment)
            .commit()

        // Only this LiveData triggers a refresh. Version names and codes are read from their
        // current values at that moment, so changes to them alone do not redraw the grid.
        installedAppViewModel?.installedPackages?.observe(viewLifecycleOwner, Observer {
            recommendAdapter.installedPackages = it
            val versionNames =
                installedAppViewModel?.versionNames?.value
            recommendAdapter.versionNames = versionNames
            val versionCodes =
                installedAppViewModel?.versionCodes?.value
            recommendAdapter.versionCodes = versionCodes

            // Full redraw, because the new package list may affect any cell in the grid.
            recommendAdapter.notifyDataSetChanged()
        })
        // Passes each package name posted to PackageNameHolder to the adapter's
        // removeGameByPackageName. The failure branches for codes 100 and 122 below post the
        // selected game's package, so that game is handed to the adapter for removal.
        PackageNameHolder.getPackageName().observe(viewLifecycleOwner, Observer {
            recommendAdapter.removeGameByPackageName(it)
        })
        viewModel.searchHistory
            .observe(viewLifecycleOwner, Observer<List<SearchHistory>> { searchHistories: List<SearchHistory> ->
                historyAdapter.replaceHistories(searchHistories)
                binding.historyGroup.visibility =
                    if (searchHistories.size > 0) View.VISIBLE else View.GONE
                // Two rows' worth of 50 dp chips. For example, a 1080 px wide screen at 3x density
                // gives 1080 / 150 = 7 by integer division, so the limit is 14. With 15 entries,
                // one deleteOldestSearchHistory call follows, and each emission deletes at most
                // one entry.
                val maxHistory = (DeviceInfo.getScreenWidth() /
                        dpToPxInt(50)) * 2
                if (searchHistories.size > maxHistory) {
                    viewModel.deleteOldestSearchHistory()
                }
            })

        // Null or empty lists are ignored, so the recommend group keeps whatever visibility it
        // had.
        viewModel.gamesLiveData.observe(viewLifecycleOwner, Observer<List<Game>?> { games ->
            if (!games.isNullOrEmpty()) {
                // Attached before replaceGames, so it catches the layout pass that the new items
                // cause.
                addLayoutChangeListener()
                binding.recommendGroup.visibility = View.VISIBLE
                recommendAdapter.replaceGames(games)
            }
        })
        // A null value shows no dialog.
        viewModel.downloadInfoLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                DownloadTipsDialog(binding.getRoot().getContext(), it).show()
            }
        })
        // Initial shows the loading indicator and Done hides it. Every Failure reaches the
        // dismissLoading call at the end of its branch, whatever the code.
        viewModel.downloadStateLiveData.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                ApiResult.Initial -> showLoading()
                ApiResult.Done -> dismissLoading()
                is ApiResult.Failure -> {
                    when (state.apiError.code) {
                        100 -> {
                            // Code 100 posts the selected game's package to PackageNameHolder,
                            // which feeds the grid observer above, and then toasts the server
                            // message.
                            selectedGame?.let {
                                app.accelerate.PackageNameHolder.setPackageName(
                                    it.packageName
                                )
                            }
                            ToastUtils.showMessage(state.apiError.message)
                        }

                        // Code 110 shows a confirm-only notice about installing the game manually
                        // instead of a toast.
                        110 -> {
                            val dialog = CommonDialog(
                                binding.getRoot().getContext(),
                                content = "暂未提供该游戏的下载，请自行安装，安装成功后可使用加速哦~",
                                confirmText = "知道了"
                            )
                            dialog.onCancel()
                            dialog.setConfirmTextColor(Color.parseColor("#2C7DFB"))
                            dialog.show()
                        }

                        else -> ToastUtils.showMessage(
                            state.apiError.message
                        )
                    }
                    dismissLoading()
                }
            }
        })
        // Each node delivered after loadVpnNode opens the accelerate dialog for currentGame.
        viewModel.vpnNodeLiveData.observe(viewLifecycleOwner, Observer { node: VpnNode ->
            connectVpnNode(node)
        })
        viewModel.vpnStateLiveData.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                ApiResult.Initial -> showLoading()
                ApiResult.Done -> dismissLoading()
                is ApiResult.Failure -> {
                    // Unlike the download branch, loading is dismissed before the code is checked.
                    // Code 0 fails silently, and code 122 also posts the selected package for
                    // removal from the grid.
                    dismissLoading()
                    when (state.apiError.code) {
                        122 -> {
                            selectedGame?.let {
                                app.accelerate.PackageNameHolder.setPackageName(
                                    it.packageName
                                )
                            }
                            ToastUtils.showMessage(state.apiError.message)
                        }

                        0 -> {}
                        else -> ToastUtils.showMessage(
                            state.apiError.message
                        )
                    }
                }
            }
        })
        viewModel.loadRecommentGameList()
        KeyboardUtils.showKeyboard(binding.searchEdit, 300L)
        // Empty text makes the TextWatcher from createBinding hide the clear icon and show the
        // home view.
        binding.searchEdit.setText("")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 10 re-enters the storage permission request once WRITE_EXTERNAL_STORAGE is
        // not denied. It uses the same status 8 split as onAccelerateBtnClick.
        if (requestCode == 10 &&
            !PermissionUtils.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            if (selectedGame != null && selectedGame!!.status == 8) {
                permissionHelper?.requestStoragePermission(
                    true,
                    Build.VERSION_CODES.O
                )
            } else {
                permissionHelper?.requestStoragePermission(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when both the activity and the receiver from preInit are present.
        activity?.let { installReceiver?.let { it1 -> AppInstallReceiver.unregister(it, it1) } }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first permission and the first result are checked for request code 98. A
        // granted WRITE_EXTERNAL_STORAGE re-runs the request with the status 8 split, another
        // granted permission does nothing, and a denial shows the rationale.
        if (requestCode == 98) {
            if (permissions.isNotEmpty() && grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permissions[0]) {
                        if (selectedGame != null && selectedGame!!.status == 8) {
                            permissionHelper?.requestStoragePermission(
                                true,
                                Build.VERSION_CODES.O
                            )
                        } else {
                            permissionHelper?.requestStoragePermission(true)
                        }
                    }
                } else {
                    permissionHelper?.showStorageRationale()
                }
            }
        }
    }

    override fun preInit() {
        // With no activity, no receiver is registered, and onDestroy then has nothing to
        // unregister.
        activity?.let {
            installReceiver = AppInstallReceiver.register(it)
            installReceiver!!.setOnInstallListener(this)
        }
    }

    /**
     * 记录当前游戏并请求所选区域的加速节点
     */
    private fun accelerateGame(game: Game) {
        currentGame = game
        // The area id is converted to Int. With no current area or area id, no node is requested,
        // but the update_accelerate_game event is still posted with the game id.
        game.currentArea?.id?.let { viewModel.loadVpnNode(it.toInt(), game.id) }
        val data = Bundle()
        data.putInt("gameId", game.id)
        EventBus.getDefault().post(SearchAction("update_accelerate_game", data))
    }

    private fun handleGameStatus(game: Game) {
        // Statuses 2 and 3 accelerate. The others map to download actions, and any status not
        // listed does nothing.
        when (game.status) {
            1 -> {
                reportDownloadStatus("update")
                downloadSelectedGame()
            }

            2, 3 -> {
                EventTracker.trackEvent(
                    "global_game_accelerate_click",
                    mapOf(
                        "game" to game.id.toString(),
                        "name" to game.title
                    )
                )
                // A null value from AccelerateManager counts as not accelerating.
                val isAccelerating =
                    AccelerateManager.isAccelerating.getValue() ?: false
                if (isAccelerating) {
                    // The same package just reopens the running session. A different one asks for
                    // confirmation and stops the current session before choosing an area, and the
                    // click event is tracked when the dialog opens, not on confirm.
                    if (AccelerateManager.gamePackageName == game.packageName) {
                        activity?.let {
                            AccelerateActivity.startWithCurrent(it)
                            EventTracker.trackEvent(
                                "game_accelerating_click",
                                mapOf("position" to "search_re")
                            )
                        }

                    } else {
                        activity?.let {
                            val dialog = CommonDialog(
                                it,
                                content = "切换游戏可能会导致当前加速中断，确定切换？"
                            )
                            dialog.setCallback(object : CommonDialog.Callback() {
                                override fun onConfirm() {
                                    AccelerateManager.stopAccelerate()
                                    selectAreaOrAccelerate(game)
                                }
                            })
                            dialog.show()
                            EventTracker.trackEvent(
                                "game_accelerate_click",
                                mapOf("position" to "search_re")
                            )
                        }
                    }

                } else {
                    selectAreaOrAccelerate(game)
                    EventTracker.trackEvent("game_accelerate_click", mapOf("position" to "search_re"))
                }
            }

            4 -> {
                reportDownloadStatus("download")
                downloadSelectedGame()
            }

            5 -> {
                // Status 5 is the only download case here that reports no
                // download_status_button_click event.
                DownloadManager.downloadWithNetworkCheck(game.packageName, context)
            }

            6 -> {
                reportDownloadStatus("stop")
                DownloadManager.prepareDownload(game.packageName, context)
            }

            7 -> {
                reportDownloadStatus("retry")
                // Statuses 7 and 9 both call downloadGame and differ only in the action they
                // report.
                DownloadManager.downloadGame(game.packageName, context)
            }

            8 -> {
                reportDownloadStatus("install")
                DownloadManager.installDownloadedFile(game.packageName, context)
            }

            9 -> {
                reportDownloadStatus("restart")
                DownloadManager.downloadGame(game.packageName, context)
            }

        }
    }

    override fun createBinding(): FragmentSearchBinding {
        val binding = FragmentSearchBinding.inflate(layoutInflater)
        binding.tvCancel.setOnClickListener(View.OnClickListener {
            activity?.finish()
        })
        // Blank keywords are ignored. The listener returns true for every action, so other IME
        // actions are consumed too.
        binding.searchEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = binding.searchEdit.text.toString().trim()
                if (keyword.isNotEmpty()) {
                    KeyboardUtils.hideKeyboard(binding.searchEdit)
                    searchKeyword(keyword, fromUser = true)
                }
            }
            true
        }
        binding.searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // Runs for every edit, so typing "ab" searches "a" and then "ab" with fromUser false,
            // while only the search key sends fromUser true. Whitespace-only text trims to empty
            // and returns to the home view.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.ivClear.visibility =
                    if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE
                val raw = s?.toString()?.trim()
                if (raw.isNullOrEmpty()) {
                    showSearchHome()
                } else {
                    searchKeyword(raw, fromUser = false)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Captured by the click lambda below, so it lives as long as the listener. It starts at 0,
        // so the first tap always passes the 800 ms check.
        var lastDeleteClickTime: Long = 0
        binding.ivClearHistory.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            val spaceTime = currentTime - lastDeleteClickTime
            lastDeleteClickTime = currentTime
            if (spaceTime >= 800) {
                EventTracker.trackEvent("search_history_delete")
                viewModel.deleteAllSearchHistory()
            }
        }
        binding.ivClear.setOnClickListener {
            // Clearing the text also fires the TextWatcher, and showSearchHome is called here as
            // well.
            binding.searchEdit.setText("")
            showSearchHome()
        }
        val historyRecycler = binding.rvHistory
        historyRecycler.maxHeight = dpToPxInt(76)
        val flexboxLayoutManager = FlexboxLayoutManager(activity)
        // Flexbox constants: 1 is FlexWrap.WRAP, and 0 is FlexDirection.ROW and
        // JustifyContent.FLEX_START, so the chips wrap left to right.
        flexboxLayoutManager.setFlexWrap(1)
        flexboxLayoutManager.setFlexDirection(0)
        flexboxLayoutManager.setJustifyContent(0)
        historyRecycler.setLayoutManager(flexboxLayoutManager)
        historyAdapter = SearchHistoryAdapter(this)
        historyRecycler.setAdapter(historyAdapter)
        val recommendRecycler = binding.rvRec
        recommendRecycler.setLayoutManager(
            GridLayoutManager(
                recommendRecycler.context,
                4
            )
        )
        recommendAdapter = SearchRecommentAdapter(viewLifecycleOwner, this)
        recommendRecycler.setAdapter(recommendAdapter)
        recommendRecycler.addItemDecoration(SpacingDecoration(13F))
        // Turns off the change animation, so the grid's notifyDataSetChanged refreshes redraw
        // without a cross-fade.
        recommendRecycler.itemAnimator?.changeDuration = 0

        binding.scrollView.setOnTouchListener { _, _ ->
            KeyboardUtils.hideKeyboard(binding.searchEdit)
            // Returning false leaves the touch unconsumed, so scrolling still works while the
            // keyboard is hidden.
            false
        }
        binding.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            KeyboardUtils.hideKeyboard(binding.searchEdit)
        })
        return binding
    }

    override fun createViewModel(): SearchViewModel {
        if (activity != null) {
            // The application is used as the ViewModelStoreOwner, so InstalledAppViewModel is
            // shared across the app rather than tied to this fragment. A reload of installed apps
            // is started on every call.
            val application = activity!!.application as VPNApplication
            installedAppViewModel =
                ViewModelProvider(application).get(
                    InstalledAppViewModel::class.java
                )
            installedAppViewModel!!.loadInstalledApps()
        } else {
            installedAppViewModel = null
        }
        // Built even when activity is null, and the permission calls elsewhere go through this
        // possibly null helper.
        permissionHelper = PermissionHelper(this, this, activity)
        val searchViewModel =
            ViewModelProvider(this).get(SearchViewModel::class.java)
        return searchViewModel
    }

    /**
     * 设置动画
     */
    private fun fadeIn(view: View): ObjectAnimator {
        // Starts at once and runs from fully transparent to opaque over 800 ms.
        val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        fadeIn.duration = 800
        fadeIn.start()
        return fadeIn
    }

    override fun onAccelerateBtnClick(game: Game, position: Int) {
        val currentTime = System.currentTimeMillis()
        val spaceTime = currentTime - lastClickTime
        lastClickTime = currentTime
        // Taps at 0 ms and 500 ms: the second gives a spaceTime of 500, so it is dropped before
        // selectedGame changes.
        if (spaceTime < 800) {
            return
        }
        selectedGame = game
        if ((game.status == 2 || game.status == 3) &&
            !LoginSession.isLoggedIn()
        ) {
            // selectedGame is already set at this point, but nothing in this class resumes the
            // action after login.
            activity?.let { LoginUtilActivity.start(it) }
        } else {
            // Acceleration and status 6 run directly. Every other status goes through the storage
            // permission request first, with status 8 passing Build.VERSION_CODES.O.
            if (game.status == 2 ||
                game.status == 3 ||
                game.status == 6
            ) {
                handleGameStatus(game)
            } else {
                if (game.status == 8) {
                    permissionHelper?.requestStoragePermission(
                        true,
                        Build.VERSION_CODES.O
                    )
                } else {
                    permissionHelper?.requestStoragePermission(true)
                }
            }
        }
    }

    private fun selectAreaOrAccelerate(game: Game) {
        // A null or empty area list ends here without accelerating.
        val areas = game.areaList ?: return
        if (areas.size == 1) { //只有一个区域，直接跳转
            game.currentArea = areas[0]
            accelerateGame(game)
        } else if (areas.size > 1) {
            val lastGameArea =
                AppPreferences.getLastSelectedGameArea(game.id)
            // -1 means no area is stored for this game. A stored id that is no longer in areas
            // also falls through to the dialog.
            val findArea = if (lastGameArea != -1) {
                areas.find { it.id == lastGameArea }
            } else {
                null
            }
            if (findArea != null) { //缓存不为空，直接跳转
                game.currentArea = findArea
                accelerateGame(game)
            } else { //多个区域，弹框选择
                activity?.let {
                    GameAreaDialog(
                        it,
                        game,
                        object : GameAreaDialog.OnGameAreaCheckedListener {
                            override fun onGameAreaChecked(gameArea: GameArea) {
                                // The picked area is applied and acceleration starts before
                                // update_game_area is posted with the whole game as a Parcelable.
                                game.currentArea = gameArea
                                accelerateGame(game)
                                val data = Bundle()
                                data.putParcelable("game", game)
                                EventBus.getDefault().post(SearchAction("update_game_area", data))
                            }
                        }
                    ).show()
                }
            }
        }
    }

    /**
     * 搜索关键词
     */
    private fun searchKeyword(keyword: String, fromUser: Boolean) {
        // Hands the query to the result fragment before swapping the visible view.
        resultFragment.startSearch(keyword, fromUser)
        showSearchResult()
    }

    override fun onHistoryClick(content: String) {
        EventTracker.trackEvent("search_history_click")
        // Setting the text fires the TextWatcher, so a history tap searches with fromUser false
        // rather than true.
        binding.searchEdit.setText(content)
        KeyboardUtils.hideKeyboard(binding.searchEdit)
    }

    override fun onAppInstalled(packageName: String) {
        // Runs for any installed package, not only one from the grid, and opens MainActivity
        // tagged as coming from SearchActivity.
        val intent = Intent(this.context, MainActivity::class.java)
        intent.putExtra("from", "SearchActivity")
        startActivity(intent)
    }

    override fun onAppUninstalled(packageName: String) {
    }

    private fun connectVpnNode(node: VpnNode) {
        // currentGame is the game most recently passed to accelerateGame, and is null if none was.
        GameButtonStyler.showAccelerateDialog(activity, currentGame, node)
    }

    private fun reportDownloadStatus(action: String) {
        // Every download event from this screen is tagged with position search_re.
        EventTracker.trackEvent(
            "download_status_button_click",
            mapOf("action" to action, "position" to "search_re")
        )
    }

}
