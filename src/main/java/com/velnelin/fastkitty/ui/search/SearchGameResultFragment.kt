/*
 * Shows keyword search results as one non-refreshing list and drives each game's action button
 * through login, storage permission, download and acceleration. startSearch stores the keyword,
 * loadData asks SearchGameViewModel for matches, and the games observer fills
 * SearchGameResultAdapter and may record search history. A button press saves the game as
 * pendingGame, which permission callbacks and some failure codes read later; handleGameStatus
 * branches on the game's status into DownloadManager calls, a download-info request or area
 * selection. Area selection stores selectedGame and requests a VPN node, whose arrival opens the
 * acceleration dialog for that game.
 */
package com.velnelin.fastkitty.ui.search

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.accelerate.AccelerateManager
import app.accelerate.DownloadManager
import app.accelerate.LoginSession
import app.accelerate.PackageNameHolder
import app.accelerate.PermissionHelper
import app.dialog.CommonDialog
import app.dialog.DownloadTipsDialog
import app.search.model.SearchAction
import app.ui.accelerate.GameButtonStyler
import app.model.state.ApiResult
import app.netutil.AppPreferences
import app.netutil.EventTracker
import app.netutil.PermissionUtils
import app.netutil.ToastUtils
import app.netutil.dpToPxInt
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.adapter.SearchGameResultAdapter
import com.velnelin.fastkitty.api.game.GameArea
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.databinding.FragmentBasePullToRefreshRecyclerBinding
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.accelerate.AccelerateActivity
import com.velnelin.fastkitty.ui.discover.InstalledAppViewModel
import com.velnelin.fastkitty.ui.feedback.FeedbackActivity
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshRecyclerFragment
import com.velnelin.fastkitty.ui.login.LoginUtilActivity
import com.velnelin.fastkitty.widget.GameAreaDialog
import com.velnelin.traceroute.R
import org.greenrobot.eventbus.EventBus

/**
 * Acts as its own adapter click listener and permission callback, so both paths end in
 * handleGameStatus for the game last pressed.
 */
class SearchGameResultFragment :
    BasePullToRefreshRecyclerFragment<FragmentBasePullToRefreshRecyclerBinding, SearchGameViewModel>(),
    SearchGameResultAdapter.OnAccelerateBtnClickListener,
    PermissionHelper.PermissionCallback {

    /**
     * Set by startSearch; only a true value lets a non-empty result be saved to search history.
     */
    private var fromUser = false
    private var keyword: String = ""
    /**
     * Epoch milliseconds of the previous press; starting at 0 lets the first press pass the 800 ms
     * check.
     */
    private var lastClickTime = 0L
    /**
     * Game whose area was last applied; it is read when a VPN node arrives, so it must be set
     * before the node is requested.
     */
    private var selectedGame: Game? = null
    /**
     * Game of the last accepted press, reused after permission results and on failure codes 100
     * and 122.
     */
    private var pendingGame: Game? = null
    /**
     * Scoped to the application, so the installed-package data is shared beyond this fragment; it
     * stays null without an activity, which skips its observer.
     */
    private var installedAppModel: InstalledAppViewModel? = null
    private lateinit var searchGameResultAdapter: SearchGameResultAdapter
    private var permissionRequester: PermissionHelper? = null

    override fun getRefreshMode(): RefreshMode = RefreshMode.NoPullToRefresh

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout {
        return ui.swipeRefreshLayout
    }

    override fun getRecyclerView(): RecyclerView {
        return ui.recyclerView
    }

    override fun createBinding(): FragmentBasePullToRefreshRecyclerBinding {
        return FragmentBasePullToRefreshRecyclerBinding.inflate(layoutInflater).also {
            // The 5 dp top padding keeps the first card off the edge, while clipToPadding false
            // lets items scroll through that gap.
            it.recyclerView.apply {
                clipToPadding = false
                setPadding(0, dpToPxInt(5), 0, 0)
                setHasFixedSize(true)
            }
        }
    }

    override fun createViewModel(): SearchGameViewModel {
        installedAppModel = activity?.let {
            ViewModelProvider(it.application as VPNApplication).get(InstalledAppViewModel::class.java)
        }
        permissionRequester = PermissionHelper(this, this, activity)
        return ViewModelProvider(this).get(SearchGameViewModel::class.java)
    }

    override fun createPageDataAdapter(): RecyclerView.Adapter<*> {
        searchGameResultAdapter = SearchGameResultAdapter(viewLifecycleOwner, this)
        return searchGameResultAdapter
    }

    override fun getEmptyView(): View {
        val view = layoutInflater.inflate(R.layout.view_search_empty_result, null)
        view.findViewById<View>(R.id.tv_feedback)!!.setOnClickListener {
            FeedbackActivity.launch(it.context, 2)
        }
        return view
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Only installedPackages triggers a redraw. Version names and codes are read as
        // current values, so a change to them alone repaints nothing.
        installedAppModel?.installedPackages?.observe(viewLifecycleOwner, Observer {
            searchGameResultAdapter.installedPackages = it
            searchGameResultAdapter.versionNames = installedAppModel?.versionNames?.value
            searchGameResultAdapter.versionCodes = installedAppModel?.versionCodes?.value
            searchGameResultAdapter.notifyDataSetChanged()
        })
        // A package name published here, including by the failure handlers below, removes that
        // game from the list.
        PackageNameHolder.getPackageName().observe(viewLifecycleOwner, Observer { removeGameItem(it) })

        viewModel.gamesLiveData.observe(viewLifecycleOwner, Observer {
            // This is a snapshot of the field. History is written only for searches started with
            // fromUser true that found at least one game: a name matching two games is saved, an
            // empty result is not.
            val keyword = keyword
            if (fromUser && !it.isNullOrEmpty() && keyword.isNotEmpty()) {
                viewModel.insertSearchHistory(keyword)
            }
            searchGameResultAdapter.replaceGames(it)
        })
        // Null emissions are ignored; each non-null download info opens a new tips dialog.
        viewModel.downloadInfoLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                DownloadTipsDialog(ui.root.context, it).show()
            }
        })
        viewModel.downloadStateLiveData.observe(viewLifecycleOwner, Observer {
            when (it) {
                // Initial opens the loading dialog and Done closes it; a failure closes it only
                // after its code is handled.
                ApiResult.Initial -> showLoadingDialog()
                ApiResult.Done -> dismissLoadingDialog()
                is ApiResult.Failure -> {
                    when (it.apiError.code) {
                        // Code 110 shows a confirm-only dialog with a fixed message instead of a
                        // toast.
                        110 -> CommonDialog(ui.root.context, content = "暂未提供该游戏的下载，请自行安装，安装成功后可使用加速哦~", confirmText = "知道了").also { dialog ->
                            dialog.onCancel()
                            dialog.setConfirmTextColor(Color.parseColor("#2C7DFB"))
                            dialog.show()
                        }
                        100 -> {
                            // Code 100 publishes the pending game's package name, so the
                            // PackageNameHolder observer removes that game from the results; the
                            // server message is then toasted.
                            pendingGame?.let { game -> PackageNameHolder.setPackageName(game.packageName) }
                            ToastUtils.instance.showMessage(it.apiError.message)
                        }
                        else -> ToastUtils.instance.showMessage(it.apiError.message)
                    }
                    dismissLoadingDialog()
                }
            }
        })
        // Each node emission opens the acceleration dialog for selectedGame.
        viewModel.vpnNodeLiveData.observe(viewLifecycleOwner, Observer {
            startVpnAccelerate(it)
        })
        viewModel.loadStateLiveData.observe(viewLifecycleOwner, Observer {
            when (it) {
                ApiResult.Initial -> showLoadingDialog()
                ApiResult.Done -> dismissLoadingDialog()
                is ApiResult.Failure -> {
                    dismissLoadingDialog()
                    when (it.apiError.code) {
                        // Code 0 closes the loading dialog without any message.
                        0 -> Unit
                        122 -> {
                            // Code 122 is treated like download code 100: the pending game is
                            // removed and the message toasted.
                            pendingGame?.let { game -> PackageNameHolder.setPackageName(game.packageName) }
                            ToastUtils.instance.showMessage(it.apiError.message)
                        }
                        else -> ToastUtils.instance.showMessage(it.apiError.message)
                    }
                }
            }
        })
    }

    override fun onPermissionGranted() {
        // Once permitted, the pending game goes through its status handling.
        pendingGame?.also { handleGameStatus(it) }
    }

    /**
     * Results arrive from one request, so no further page is asked for and refresh does nothing;
     * loadData is the only search trigger.
     */
    override fun hasMorePages(): Boolean {
        return false
    }

    override fun onRefreshData() {

    }

    override fun loadData() {
        val keyword = keyword
        // An empty keyword returns before the adapter is cleared, so the current list stays.
        if (keyword.isNullOrEmpty()) {
            return
        }
        setLoadMoreIdle()
        // Guards the lateinit adapter, which exists only after createPageDataAdapter has run.
        if (::searchGameResultAdapter.isInitialized) {
            searchGameResultAdapter.clearGames()
        }
        // Old results are cleared first, so the list stays empty until gamesLiveData emits the new
        // matches.
        viewModel.getGamesMatchKeyword(keyword)
    }

    override fun onAccelerateBtnClick(game: Game, position: Int) {
        // lastClickTime is updated even on rejected presses, so presses at 0, 500 and 1000 ms let
        // only the first through: each later one falls within 800 ms of the press before it.
        val time = System.currentTimeMillis()
        val interval = time - lastClickTime
        lastClickTime = time
        if (interval < 800) return

        // Stored before the login check, so a press that only opens login still replaces the
        // pending game.
        pendingGame = game

        // 判断游戏需要登录后才加速
        if ((game.status == 2 || game.status == 3) && !LoginSession.instance.isLoggedIn()) {
            activity?.run {
                LoginUtilActivity.start(this)
            }
            return
        }

        // 判断存储权限是否授权
        when (game.status) {
            // Statuses 2, 3 and 6 skip the storage permission request. Status 8 passes
            // Build.VERSION_CODES.O.
            2, 3, 6 -> handleGameStatus(game)
            8 -> permissionRequester?.requestStoragePermission(true, Build.VERSION_CODES.O)
            else -> permissionRequester?.requestStoragePermission(true)
        }
    }

    /**
     * Request code 10 re-runs the storage request once the permission is no longer denied, with
     * the same status 8 split as the click handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 10 && !PermissionUtils.instance.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (pendingGame?.status == 8) {
                permissionRequester?.requestStoragePermission(true, Build.VERSION_CODES.O)
            } else {
                permissionRequester?.requestStoragePermission(true)
            }
        }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 98 is handled, and only the first permission and its first result are
        // examined.
        if (requestCode == 98) {
            if (permissions.isNotEmpty() && grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A write-storage grant re-enters requestStoragePermission with the status 8
                    // split; any denial of the first permission shows the rationale instead.
                    if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        if (pendingGame?.status == 8) {
                            permissionRequester?.requestStoragePermission(true, Build.VERSION_CODES.O)
                        } else {
                            permissionRequester?.requestStoragePermission(true)
                        }
                    }
                } else {
                    permissionRequester?.showStorageRationale()
                }
            }
        }
    }

    /**
     * The dialog uses selectedGame, so it shows the game last passed to applySelectedGame.
     */
    fun startVpnAccelerate(node: VpnNode) {
        GameButtonStyler.showAccelerateDialog(activity, selectedGame, node)
    }

    /**
     * Statuses 4 and 1 go through downloadPendingGame, which reads pendingGame rather than the
     * game argument; the other download statuses call DownloadManager with game.packageName.
     * Status 5 tracks no click event, and a status not listed does nothing.
     */
    fun handleGameStatus(game: Game) {
        when (game.status) {
            4 -> {
                reportDownloadAction("download")
                downloadPendingGame()
            }
            1 -> {
                reportDownloadAction("update")
                downloadPendingGame()
            }
            9 -> {
                reportDownloadAction("restart")
                DownloadManager.downloadGame(game.packageName, context)
            }
            6 -> {
                reportDownloadAction("stop")
                DownloadManager.prepareDownload(game.packageName, context)
            }
            5 -> {
                DownloadManager.downloadWithNetworkCheck(game.packageName, context)
            }
            7 -> {
                reportDownloadAction("retry")
                DownloadManager.downloadGame(game.packageName, context)
            }
            8 -> {
                reportDownloadAction("install")
                DownloadManager.installDownloadedFile(game.packageName, context)
            }
            2, 3 -> {
                // 加速的逻辑
                EventTracker.instance.trackEvent("global_game_accelerate_click", mapOf("game" to game.id.toString(), "name" to game.title))
                //如果正在加速中
                val isAccelerating = AccelerateManager.instance.isAccelerating.value ?: false
                if (isAccelerating) {
                    // When the same game is already running, its current acceleration screen opens
                    // instead of a new start.
                    if (AccelerateManager.instance.gamePackageName == game.packageName){
                        activity?.let {
                            AccelerateActivity.startWithCurrent(it)
                            EventTracker.instance.trackEvent("game_accelerating_click", mapOf("position" to "search_list"))
                        }
                    } else {
                        activity?.run {
                            // Switching is confirmed first; only on confirm is the running
                            // acceleration stopped and an area chosen.
                            CommonDialog(this, content = "切换游戏可能会导致当前加速中断，确定切换？").also { dialog ->
                                dialog.setCallback(object : CommonDialog.Callback() {
                                    override fun onConfirm() {
                                        AccelerateManager.instance.stopAccelerate()
                                        chooseGameArea(game)
                                    }
                                })
                                dialog.show()
                            }
                            EventTracker.instance.trackEvent("game_accelerate_click", mapOf("position" to "search_list"))
                        }
                    }
                } else {
                    chooseGameArea(game)
                    EventTracker.instance.trackEvent("game_accelerate_click", mapOf("position" to "search_list"))
                }
            }
        }
    }

    private fun chooseGameArea(game: Game) {
        // A null area list returns; an empty list matches neither branch, so nothing happens.
        val gameAreas = game.areaList ?: return
        if (gameAreas.size == 1) {
            game.currentArea = gameAreas[0]
            applySelectedGame(game)
        } else if (gameAreas.size > 1) {
            var gameArea: GameArea? = null
            // The value -1 means no remembered area. With areas 3 and 7 and a saved 7, area 7 is
            // applied without a dialog; a saved 5 matches none and the dialog opens.
            val areaId = AppPreferences.instance.getLastSelectedGameArea(game.id)
            if (areaId != -1) {
                gameArea = gameAreas.firstOrNull { it.id == areaId }
            }
            if (gameArea != null) {
                game.currentArea = gameArea
                applySelectedGame(game)
            } else {
                // Without an activity no dialog can be shown, and the press ends here.
                activity?.also { activity ->
                    GameAreaDialog(activity, game, object : GameAreaDialog.OnGameAreaCheckedListener {
                        override fun onGameAreaChecked(gameArea: GameArea) {
                            game.currentArea = gameArea
                            applySelectedGame(game)
                            // Only a choice made in the dialog broadcasts update_game_area; a
                            // single or remembered area skips it.
                            EventBus.getDefault().post(SearchAction("update_game_area", bundleOf("game" to game)))
                        }
                    }).show()
                }
            }
        }
    }

    private fun applySelectedGame(game: Game) {
        selectedGame = game
        // No node is requested when the area has no id, yet update_accelerate_game is still
        // posted.
        game.currentArea?.id?.also {
            viewModel.loadVpnNode(it, game.id)
        }
        EventBus.getDefault().post(SearchAction("update_accelerate_game", bundleOf("gameId" to game.id)))
    }

    fun startSearch(keyword: String, fromUser: Boolean) {
        // Both fields are set before loadData, which reads keyword, and the games observer reads
        // fromUser. Before the view exists (a restored keyword), onResume's first load searches.
        this.fromUser = fromUser
        this.keyword = keyword
        if (view != null) loadData() //开始搜索
    }

    fun downloadPendingGame() {
        // Nothing happens when no game is pending; the event is tracked only when a request is
        // made.
        pendingGame?.also {
            viewModel.loadDownloadInfo(it)
            EventTracker.instance.trackEvent("search_download_click", mapOf("position" to "search_list"))
        }
    }

    fun removeGameItem(packageName: String) {
        searchGameResultAdapter.removeGameByPackageName(packageName)
        // When the last item is removed, the empty view with its feedback link replaces the list.
        if (searchGameResultAdapter.itemCount == 0) showEmpty()
    }

    private fun reportDownloadAction(action: String) {
        EventTracker.instance.trackEvent("download_status_button_click", mapOf("action" to action, "position" to "search_list"))
    }

    companion object {
        fun newInstance(): SearchGameResultFragment {
            return SearchGameResultFragment()
        }
    }
}
