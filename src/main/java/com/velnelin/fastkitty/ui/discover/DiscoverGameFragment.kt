/*
 * Shows one discover tab's game list with load-more paging, and turns each game's status button
 * into a login prompt, a storage-permission request, a download action or the start of
 * acceleration. The tab comes from the arguments in onPreCreate. loadData and startLoadMore ask
 * DiscoverGameViewModel for pages, and observeViewModel feeds the list, download state and VPN
 * state back into the adapter and dialogs. Each accepted click stores its game in clickedGame,
 * which the later permission callbacks and failure handlers read, so a click has to come before
 * them. Acceleration goes through selectArea, then applyGameArea requests a VPN node, and the
 * vpnNode observer opens the acceleration dialog for the game saved in game.
 */
package com.velnelin.fastkitty.ui.discover

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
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
import app.model.state.ApiResult
import app.netutil.AppPreferences
import app.netutil.EventTracker
import app.netutil.PermissionUtils
import app.netutil.ToastUtils
import app.netutil.dpToPxInt
import app.search.model.SearchAction
import app.ui.accelerate.GameButtonStyler
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.adapter.GameListAdapter
import com.velnelin.fastkitty.api.game.GameArea
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.databinding.FragmentBasePullToRefreshRecyclerBinding
import com.velnelin.fastkitty.entity.DiscoverTab
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.MainViewModel
import com.velnelin.fastkitty.ui.accelerate.AccelerateActivity
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshRecyclerFragment
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshRecyclerFragment.RefreshMode
import com.velnelin.fastkitty.widget.GameAreaDialog
import org.greenrobot.eventbus.EventBus

/**
 * Acts as its own adapter click listener and permission callback, so the adapter and
 * PermissionHelper both call back into this fragment.
 */
class DiscoverGameFragment : BasePullToRefreshRecyclerFragment<FragmentBasePullToRefreshRecyclerBinding, DiscoverGameViewModel>(), GameListAdapter.OnAccelerateBtnClickListener, PermissionHelper.PermissionCallback {
    private var tab: DiscoverTab? = null;
    private var installedAppViewModel: InstalledAppViewModel? = null;
    private lateinit var gameListAdapter : GameListAdapter;
    private var mainViewModel : MainViewModel? = null;
    /**
     * game is set only by applyGameArea and read by launchAccelerator, while clickedGame is set on
     * every click that gets past the debounce.
     */
    private var game: Game? = null;
    private var clickedGame : Game? = null;
    override fun getRefreshMode(): RefreshMode
        = RefreshMode.LoadMoreOnly;
    private var permissionHelper : PermissionHelper ? = null;

    /**
     * The tab id is passed as a string, so a missing tab sends the string "null".
     */
    override fun loadData() {
        viewModel.loadGameList(this.tab?.id.toString());
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // The second argument is true unless a load-more is in progress. The parent
        // DiscoverFragment shows its indicator only while the list is empty.
        viewModel.gameList.observe(viewLifecycleOwner) {p ->
            gameListAdapter.updateGames(p, loadingMore.not());
            if(gameListAdapter.itemCount > 0){
                showContent();
            }

            this.parentFragment?.takeIf { it is DiscoverFragment}?.let {
                (it as DiscoverFragment).setIndicatorVisible(gameListAdapter.itemCount == 0);
            }
        }

        // A null download info is ignored. Otherwise the dialog opens for the game in clickedGame.
        viewModel.downloadInfo.observe(viewLifecycleOwner) {
            it?.let {info ->
                DownloadTipsDialog(binding.root.context, info, clickedGame).show()
            }
        }

        // Initial shows the loading dialog and Done hides it. On Failure, code 100 stores the
        // clicked game's package in PackageNameHolder, which the observer below reacts to by
        // removing that game from the list. Code 110 shows a fixed notice, and every other code
        // toasts the message. The loading dialog is dismissed after each failure branch.
        viewModel.downloadState.observe(viewLifecycleOwner) {
            it.let { state ->
                if (state is ApiResult.Initial) {
                    showLoadingDialog()
                } else if (state is ApiResult.Done) {
                    dismissLoadingDialog();
                } else if (state is ApiResult.Failure) {
                    when(state.apiError.code) {
                        100 -> {
                            clickedGame?.let {
                                PackageNameHolder.setPackageName(it.packageName)
                            }
                            ToastUtils.instance.showMessage(state.apiError.message);
                        }
                        110 -> {
                            val dialog : CommonDialog = CommonDialog(binding.root.context, content = "暂未提供该游戏的下载，请自行安装，安装成功后可使用加速哦~", confirmText = "知道了")
                            dialog.onCancel();
                            dialog.setConfirmTextColor(Color.parseColor("#2C7DFB"))
                            dialog.show();
                        }
                        else -> {
                            ToastUtils.instance.showMessage(state.apiError.message);
                        }
                    }
                    dismissLoadingDialog();
                }
            }

        }

        // Each node delivered here opens the acceleration dialog for the game last passed to
        // applyGameArea.
        viewModel.vpnNode.observe(viewLifecycleOwner) {
            launchAccelerator(it)
        }

        // The dialog is dismissed before the failure code is inspected. Code 0 shows nothing, and
        // code 122 removes the clicked game in the same way as download code 100.
        viewModel.vpnState.observe(viewLifecycleOwner) {
            it.let { state ->
                if (state is ApiResult.Initial) {
                    showLoadingDialog();
                } else if (state is ApiResult.Done) {
                    dismissLoadingDialog();
                } else if (state is ApiResult.Failure) {
                    dismissLoadingDialog();
                    when(state.apiError.code) {
                        0 -> {

                        }
                        122 -> {
                            clickedGame?.let {
                                PackageNameHolder.setPackageName(it.packageName)
                            }
                            ToastUtils.instance.showMessage(state.apiError.message);

                        }

                        else -> {
                            ToastUtils.instance.showMessage(state.apiError.message)
                        }
                    }
                }
            }
        }
        // Only a false value opens login, and only when the parent is a DiscoverFragment.
        this.viewModel.loginRequiredLiveData.observe(viewLifecycleOwner, { isLoggedIn ->
            if (!isLoggedIn) {
                this.parentFragment?.takeIf { it is DiscoverFragment} ?.let {
                    (it as DiscoverFragment).openLogin();
                }
            }
        })

        // The version names and codes are read at the moment the package list changes, and the
        // whole list is rebound so every button can recompute its state.
        installedAppViewModel?.installedPackages?.observe(viewLifecycleOwner) {
            gameListAdapter.installedPackages = it;
            gameListAdapter.versionNames = installedAppViewModel?.versionNames?.value
            gameListAdapter.versionCodes = installedAppViewModel?.versionCodes?.value
            gameListAdapter.notifyDataSetChanged();
        }

        // Any package name posted to the holder, including the ones from the failure branches
        // above, drops the matching game.
        PackageNameHolder.getPackageName().observe(viewLifecycleOwner) {
            removeGame(it);
        }
    }

    /**
     * Does nothing when no game has been clicked, so the download info request and the tracking
     * event both need a prior click.
     */
    fun startDownload() {
        clickedGame?.let {
            viewModel.loadDownloadInfo(it)
            EventTracker.instance.trackEvent("discover_game_download_click");
        }
    }

    /**
     * Once permitted, the last clicked game's status action is carried on with.
     */
    override fun onPermissionGranted() {
        clickedGame?.let { handleStatusClick(it) }
    }

    /**
     * gameListAdapter is lateinit, so it must be assigned here before any observer above runs.
     */
    override fun createPageDataAdapter(): RecyclerView.Adapter<*> {
        gameListAdapter = GameListAdapter(viewLifecycleOwner,this);
        return gameListAdapter;
    }

    /**
     * On request code 10, the storage permission is asked for again unless it is marked denied,
     * with the same status 8 split as the click handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10) {
            if (!PermissionUtils.instance.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if(clickedGame?.status == 8)  {
                    permissionHelper?.requestStoragePermission(true, Build.VERSION_CODES.O)
                } else {
                    permissionHelper?.requestStoragePermission(true)
                }
            }
        }
    }

    /**
     * Reacts only to request code 98, and only to the first permission in the result.
     */
    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 98) {
            if (permissions.isNotEmpty() && grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        // 获取外部存储权限成功
                        if(clickedGame?.status == 8)  {
                            permissionHelper?.requestStoragePermission(true, Build.VERSION_CODES.O)
                        } else {
                            permissionHelper?.requestStoragePermission(true)
                        }
                    }
                } else {
                    // A refused first permission shows the rationale instead of retrying.
                    permissionHelper?.showStorageRationale()
                }
            }
        }
    }

    override fun getRecyclerView(): RecyclerView {
        return binding.recyclerView
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout {
        return binding.swipeRefreshLayout
    }

    /**
     * The base class's load-more handling runs before the next page is requested.
     */
    override fun startLoadMore() {
        super.startLoadMore();
        viewModel.loadGameList(this.tab?.id.toString(), isLoadMore = true);
    }

    /**
     * A refresh reloads the list from the first page by leaving isLoadMore at its default.
     */
    override fun onRefreshData() {
        viewModel.loadGameList(this.tab?.id.toString());
    }

    /**
     * Load-more stays enabled only while the view model reports more pages.
     */
    override val isLoadMoreEnabled: Boolean get() {
        return viewModel.hasMore
    }

    /**
     * Reads the tab before the view exists, so loadData and the paging calls can use its id.
     */
    override fun onPreCreate() {
        this.tab = arguments?.getParcelable("tabInfo");
    }

    /**
     * With clipToPadding off, the 12 dp top gap sits above the first item but rows can scroll
     * through it.
     */
    override fun createBinding(): FragmentBasePullToRefreshRecyclerBinding {
        val binding = FragmentBasePullToRefreshRecyclerBinding.inflate(layoutInflater)
        val recyclerView = binding.recyclerView
        recyclerView.apply {
            clipToPadding = false;
            setPadding(0, dpToPxInt(12), 0, 0);
            setHasFixedSize(true);
        }
        return binding;
    }

    /**
     * MainViewModel is shared at activity scope and InstalledAppViewModel at application scope, so
     * installed-package data is shared beyond this fragment. If there is no activity, both stay
     * null and their uses above are skipped through safe calls. The permission helper is also
     * created here.
     */
    override fun createViewModel(): DiscoverGameViewModel {
        mainViewModel = activity?.let { ViewModelProvider(it).get(MainViewModel::class.java) }
        installedAppViewModel = activity?.let {
            ViewModelProvider(it.application as VPNApplication).get(InstalledAppViewModel::class.java)
        }
        permissionHelper = PermissionHelper(this, this,  activity);
        return ViewModelProvider(this).get(DiscoverGameViewModel::class.java);
    }

    companion object {
        /**
         * Stores the tab under the key that onPreCreate reads back.
         */
        fun newInstance(discoverTab: DiscoverTab): DiscoverGameFragment {
            return DiscoverGameFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("tabInfo", discoverTab);
                }
            }
        }
    }

    fun scrollToTop() {
        binding.recyclerView.smoothScrollToPosition(0)
    }

    /**
     * A VPN node is requested only when the chosen area has an id. The game id is pushed to
     * MainViewModel only if its gameId holder exists.
     */
    private fun applyGameArea(game: Game) {
        this.game = game
        game.currentArea?.id?.let { viewModel.loadVpnNode(it, game.id) }
        this.mainViewModel?.let{ it.gameId?.value = game.id }
    }

    /**
     * Removing the last remaining game switches the page to the empty state.
     */
    private fun removeGame(packageName: String) {
        gameListAdapter.removeGameByPackage(packageName);
        if (gameListAdapter.itemCount == 0) {
            showEmpty();
        }
    }

    /**
     * Every download-button event carries the position "find" along with the action name.
     */
    private fun reportDownloadAction(action: String) {
        EventTracker.instance.trackEvent("download_status_button_click", mapOf("action" to action, "position" to "find"));
    }


    /**
     * A null or empty area list does nothing. A single area is used at once. With several areas,
     * the saved choice is reused if it is still listed, for example ids [3, 5] with 5 saved picks
     * area 5 without a dialog. If 7 is saved, no area matches, so the dialog opens, and the chosen
     * area is also posted on the EventBus.
     */
    private fun selectArea(game : Game) {
        game.areaList?.let { areaList ->
            if(areaList.size == 1) {
                game.currentArea = areaList[0];
                applyGameArea(game);
            } else if(areaList.size > 1) {
                val area = AppPreferences.instance.getLastSelectedGameArea(game.id);
                // -1 means no area was selected before
                (if (area != -1) areaList.find { it.id == area } else null)?.let {
                    game.currentArea = it;
                    applyGameArea(game);
                } ?: run {
                    activity?.let {
                        object  : GameAreaDialog.OnGameAreaCheckedListener {
                            override fun onGameAreaChecked(gameArea: GameArea) {
                                game.currentArea = gameArea;
                                applyGameArea(game);
                                EventBus.getDefault().post(SearchAction("update_game_area", Bundle().apply {
                                    putParcelable("game", game);
                                }));
                            }
                        }.let { lsr ->
                            GameAreaDialog(it,game, lsr).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * lastClickTime is updated even for rejected clicks, so a run of fast taps keeps being
     * rejected. For example, taps at 0, 500 and 1400 ms reject the second one (500 < 800) and
     * accept the third (900). The first tap passes because the starting value is 0.
     */
    private var lastClickTime = 0L
    override fun onAccelerateClick(game: Game, position: Int) {
        val currentTime = System.currentTimeMillis()
        val timeInterval = currentTime - lastClickTime
        lastClickTime = currentTime

        if (timeInterval < 800) {
            return
        }
        //判断登录
        this.clickedGame = game;
        // Only statuses 2 and 3 require a login, and the clicked game stays stored so a later
        // permission grant can resume it.
        if((game.status == 2 || game.status == 3) && (LoginSession.instance.isLoggedIn().not())) {
            (this.parentFragment as? DiscoverFragment)?.openLogin()
        }  else {

            // Statuses 2, 3 and 6 skip the storage permission request. Status 8 passes
            // Build.VERSION_CODES.O and the rest use the helper's default level. onActivityResult and
            // onRequestPermissionsResult repeat this same split.
            if(game.status == 2 || game.status == 3 || game.status == 6) {
                handleStatusClick(game);
            } else if(game.status == 8) {
                permissionHelper?.requestStoragePermission(true, Build.VERSION_CODES.O)
            } else {
                permissionHelper?.requestStoragePermission(true)
            }
        }
    }

    /**
     * Statuses outside 1 to 9 do nothing. Every branch except 2, 3 and 5 records a download-button
     * action.
     */
    fun handleStatusClick(game: Game) {
        when (game.status) {
            1 -> {
                // update
                reportDownloadAction("update");
                this.startDownload();
            }
            2, 3 -> {

                EventTracker.instance.trackEvent("global_game_accelerate_click", mapOf("game" to "${game.id}", "name" to game.title))
                // A null acceleration state counts as not accelerating.
                if (AccelerateManager.instance.isAccelerating.value ?: false) {
                    // Check if accelerating is same as selected
                    if (AccelerateManager.instance.gamePackageName == game.packageName) {
                        // The same game as accelerating
                        activity?.let {
                            AccelerateActivity.startWithCurrent(it)
                        }
                        EventTracker.instance.trackEvent("game_accelerating_click", mapOf("position" to "find"))
                    } else {
                        activity?.let{ it1 ->
                            object : CommonDialog.Callback() {
                                // Switching games happens only after the user confirms.
                                // The acceleration is stopped before the area selection.
                                override fun onConfirm() {
                                    AccelerateManager.instance.stopAccelerate();
                                    selectArea(game);
                                }
                            }.let { cb ->
                                CommonDialog(it1, content = "切换游戏可能会导致当前加速中断，确定切换？").apply {
                                    setCallback(cb)
                                    show()
                                }
                            }
                            EventTracker.instance.trackEvent("game_accelerate_click", mapOf("position" to "find"))
                        }
                    }
                } else {
                    // With nothing accelerating, area selection starts straight away.
                    selectArea(game);
                    EventTracker.instance.trackEvent("game_accelerate_click", mapOf("position" to "find"))
                }
            }
            4 -> {
                reportDownloadAction("download");
                startDownload();
            }
            // Status 5 is the only download branch that records no tracking event.
            5 -> {
                DownloadManager.downloadWithNetworkCheck( game.packageName, context)
            }
            6 -> {
                reportDownloadAction("stop");

                DownloadManager.prepareDownload( game.packageName,context)
            }
            7 -> {
                reportDownloadAction("retry");

                DownloadManager.downloadGame(game.packageName,context)
            }
            8 -> {
                reportDownloadAction("install");

                DownloadManager.installDownloadedFile(game.packageName,context)
            }
            9 -> {
                reportDownloadAction("restart");
                DownloadManager.downloadGame(game.packageName,context)
            }
        }
    }

    /**
     * Uses game from applyGameArea, not clickedGame, so the dialog matches the area choice that
     * produced this node.
     */
    private fun launchAccelerator(vpnNode : VpnNode) {
        GameButtonStyler.showAccelerateDialog(activity, game, vpnNode)
    }

    fun getLayoutId(): Int {
        return 2131493056
    }
}
