/*
 * Shows the user's games in a list and runs each game's action button: a login check for statuses
 * 2 and 3, a storage permission request for most statuses, then a dispatch by numeric status to
 * download, install or accelerate. Game data reaches the adapter from MyGameViewModel LiveData,
 * from activity-scoped view models (main tab state and game area choice) and from an
 * application-scoped view model of installed packages. selectedGame holds the game from the latest
 * button press; the permission callbacks, the download tips dialog and download failure handling
 * read it later. Acceleration flows from accelerate through startAccelerate to loadVpnNode, and
 * the node observer then shows the node dialog. Several observers in createBinding read view
 * models set in createViewModel and are skipped when those are null.
 */
package com.velnelin.fastkitty.ui.mygame

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.accelerate.AccelerateManager
import app.accelerate.DownloadManager
import app.accelerate.LoginSession
import app.accelerate.PackageNameHolder
import app.accelerate.PermissionHelper
import app.dialog.CommonDialog
import app.dialog.DownloadTipsDialog
import app.model.state.ApiResult
import app.ui.accelerate.GameButtonStyler
import app.netutil.AccelerateStore
import app.netutil.AppPreferences
import app.netutil.DownloadRedDot
import app.netutil.EventTracker
import app.netutil.PermissionUtils
import app.netutil.ToastUtils
import app.network2.ApiError
import app.search.model.SearchAction
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.adapter.MyGameAdapter
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.databinding.FragmentMyGameBinding
import com.velnelin.fastkitty.entity.DownloadInfo
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.BaseFragment
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.MainViewModel
import com.velnelin.fastkitty.ui.accelerate.AccelerateActivity
import com.velnelin.fastkitty.ui.discover.InstalledAppViewModel
import com.velnelin.fastkitty.ui.download.DownloadManagerActivity
import com.velnelin.fastkitty.ui.login.LoginUtilActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives three kinds of callbacks: install and uninstall events from AppInstallReceiver, tab
 * reselection from MainActivity, and the grant result from PermissionHelper. The grant result
 * leads into handleStatusAction through onPermissionGranted.
 */
class MyGameFragment : BaseFragment<FragmentMyGameBinding, MyGameViewModel>(), AppInstallReceiver.InstallListener,
    MainActivity.TabReselectListener, PermissionHelper.PermissionCallback {
    private var mainViewModel: MainViewModel? = null
    private lateinit var myGameAdapter: MyGameAdapter
    private var gameAreaViewModel: GameAreaViewModel? = null
    /**
     * Game last passed to startAccelerate. showNodeDialog and the code 122 branch of onApiError
     * read it.
     */
    private var currentGame: Game? = null
    private var installReceiver: AppInstallReceiver? = null
    /**
     * Kept in a field because it is registered with observeForever, which is not tied to any
     * lifecycle, and onDestroy must remove this same instance.
     */
    private lateinit var newGameObserver: Observer<Game?>
    private var installedAppViewModel: InstalledAppViewModel? = null
    /**
     * Game from the latest accelerate-button press. It is read after asynchronous steps such as
     * the permission result, the download info reply and a download failure, so it must be set
     * before any of those start.
     */
    private var selectedGame: Game? = null
    /**
     * Built in createViewModel with this fragment as both the host and the callback, so its grant
     * result comes back to onPermissionGranted.
     */
    private var dialogHelper: PermissionHelper? = null

    override fun getRootView(): View
        = ui.contentContainer

    override val refreshLayout: SwipeRefreshLayout? get() {
        return ui.swipeRefreshLayout
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return from request 10, the storage request runs again only if the permission is no
        // longer denied. Status 8 passes Build.VERSION_CODES.O, the same as the accelerate click path.
        if (requestCode == 10) {
            if (!PermissionUtils.instance.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val game = selectedGame
                if (game != null && game.status == 8) {
                    dialogHelper?.requestStoragePermission(true, Build.VERSION_CODES.O)
                } else {
                    dialogHelper?.requestStoragePermission(true)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Without this removal the observeForever registration would keep calling into the
        // fragment after it is gone.
        viewModel.selectedGame.removeObserver(newGameObserver)
        val activity = activity
        // installReceiver stays null if there was no activity in initData, and then there is
        // nothing to unregister.
        if (activity != null && installReceiver != null) {
            AppInstallReceiver.unregister(activity, installReceiver!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SearchAction) {
        // Only the "update_game_area" action is handled. Other actions, or an event bundle with no
        // "game" parcelable, are ignored.
        when (event.action) {
            "update_game_area" -> {
                val game: Game? = event.bundle?.getParcelable<Game?>("game")
                if (game != null) {
                    myGameAdapter.updateCurrentArea(game)
                }
            }
        }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first permission and its first result are checked for request code 98. A denial
        // shows the storage rationale instead of retrying. A grant repeats the same status 8 split
        // used on the click path.
        if (requestCode == 98 && permissions.size > 0 && grantResults.size > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    val game = selectedGame
                    if (game != null && game.status == 8) {
                        dialogHelper?.requestStoragePermission(true, Build.VERSION_CODES.O)
                    } else {
                        dialogHelper?.requestStoragePermission(true)
                    }
                }
            } else {
                dialogHelper?.showStorageRationale()
            }
        }
    }

    override fun initData() {
        val activity = activity
        if (activity != null) {
            // The listener is this fragment, so package installs and removals reach onAppInstalled
            // and onAppUninstalled.
            val receiver = AppInstallReceiver.register(activity)
            receiver.setOnInstallListener(this)
            installReceiver = receiver
        }
    }

    private fun trackDownloadStatusClick(action: String) {
        EventTracker.instance.trackEvent(
            "download_status_button_click",
            mapOf("action" to action, "position" to "mine")
        )
    }

    override fun onTabReselected() {
        // Tab reselection can arrive before the view binding exists, so the scroll is skipped
        // until then.
        if (this.isBindingInitialized) {
            ui.recyclerView.smoothScrollToPosition(0)
        }
    }

    override fun createBinding(): FragmentMyGameBinding {
        val fragmentMyGameBinding = FragmentMyGameBinding.inflate(
            layoutInflater
        )
        // The adapter is created before any observer below is attached, because each of them uses
        // myGameAdapter.
        myGameAdapter = MyGameAdapter(viewLifecycleOwner)
        fragmentMyGameBinding.recyclerView.layoutManager = LinearLayoutManager(activity)
        fragmentMyGameBinding.recyclerView.adapter = myGameAdapter
        myGameAdapter.setOnGameAreaClickListener(object : MyGameAdapter.OnGameAreaClickListener {
            override fun onGameAreaClick(position: Int, game: Game, button: TextView) {
                val activity = activity
                if (activity != null) {
                    GameAreaDialogFragment.show2(activity, position, game)
                }
                EventTracker.instance.trackEvent("my_game_area_click")
            }
        })
        myGameAdapter.setOnAccelerateClickListener(object : MyGameAdapter.OnAccelerateClickListener {
            override fun onAccelerate(position: Int, game: Game) {
                // Stored before the login check, so the game is kept even when the user is sent to
                // log in.
                selectedGame = game
                // Statuses 2 and 3 need a logged-in user
                if (((game.status == 2) || (game.status == 3))
                    && !LoginSession.instance.isLoggedIn()) {
                    val activity = activity
                    if (activity != null) {
                        LoginUtilActivity.start(activity)
                    }
                    return
                }
                // Statuses 2, 3 and 6 act at once. Every other status goes through the storage
                // request first; for those, handleStatusAction is reached through
                // onPermissionGranted.
                when (game.status) {
                    2, 3, 6 -> handleStatusAction(
                        game
                    )
                    8 -> dialogHelper?.requestStoragePermission(
                        true,
                        Build.VERSION_CODES.O
                    )
                    else -> dialogHelper?.requestStoragePermission(true)
                }
            }
        })
        // Each emission replaces the whole list; see GameListObserver.
        viewModel.games
            .observe(viewLifecycleOwner, GameListObserver(fragmentMyGameBinding))
        // The emitted pause value is not used. Any emission only prompts a fresh read of the red
        // dot state for the download icon.
        DownloadManager.pauseLiveData.observe(viewLifecycleOwner, Observer<Boolean> {
            ui.reddotView.visibility =
                if (DownloadRedDot.instance.isRedDotVisible()) View.VISIBLE else View.GONE
        })
        // Drops the game with this package from the list and shows the empty state once no rows
        // remain.
        PackageNameHolder.getPackageName().observe(viewLifecycleOwner, Observer { packageName: String ->
            myGameAdapter.removeGameByPackage(packageName)
            if (myGameAdapter.itemCount == 0) {
                showEmpty()
            }
            scrollToTop()
        })
        // Answers loadVpnNode from startAccelerate and closes the loading indicator that
        // startAccelerate opened.
        viewModel.vpnNode.observe(viewLifecycleOwner, Observer { node: VpnNode ->
            dismissLoading()
            showNodeDialog(node)
        })
        // A null value opens no dialog. The dialog receives selectedGame, the game whose download
        // was requested.
        viewModel.downloadInfo.observe(viewLifecycleOwner, Observer { downloadInfo: DownloadInfo? ->
            if (downloadInfo != null) {
                DownloadTipsDialog(
                    ui.root.context,
                    downloadInfo,
                    selectedGame
                ).show()
            }
        })
        viewModel.downloadStatus
            .observe(viewLifecycleOwner, Observer<ApiResult> { result: ApiResult? ->
                if (result == ApiResult.Initial) {
                    showLoading()
                } else if (result == ApiResult.Done) {
                    dismissLoading()
                } else if (result is ApiResult.Failure) {
                    val exception = result.apiError
                    val code = exception.code
                    if (code == 100) {
                        val game = selectedGame
                        if (game != null) {
                            PackageNameHolder.setPackageName(game.packageName)
                        }
                        ToastUtils.instance.showMessage(exception.message)
                    } else if (code == 110) {
                        val dialog = CommonDialog(
                            ui.root.context,
                            content = "暂未提供该游戏的下载，请自行安装，安装成功后可使用加速哦~",
                            confirmText = "知道了"
                        )
                        dialog.onCancel()
                        dialog.setConfirmTextColor(Color.parseColor("#2C7DFB"))
                        dialog.show()
                    } else {
                        ToastUtils.instance.showMessage(exception.message)
                    }
                    dismissLoading()
                }
            })
        // Nothing is observed if no activity-scoped GameAreaViewModel was obtained. Index -1 means
        // the choice applies to the game AccelerateManager is accelerating now. Any other index is
        // an adapter row, which is redrawn first. For example, index 3 leads to accelerate(row 3's
        // game, byAreaDialog = true, byUser = false).
        gameAreaViewModel?.selectedIndex?.observe(
            viewLifecycleOwner,
            Observer<Int> { index ->
                // A choice acted on is cleared below, so a rebuilt screen does not act on it again.
                if (index == null) return@Observer
                val game: Game
                if (index != -1) {
                    myGameAdapter.notifyItemChanged(index)
                    game = myGameAdapter.getGame(index)
                } else {
                    game = AccelerateManager.instance.currentGame!!
                }
                accelerate(game, index != -1, false)
                gameAreaViewModel?.selectedIndex?.value = null
            })
        // The installed packages and the version names are applied together, then every row is
        // redrawn, because any row's status may depend on them.
        installedAppViewModel?.installedPackages?.observe(viewLifecycleOwner) { installedPackages ->
            myGameAdapter.setInstalledPackages(installedPackages)
            myGameAdapter.setVersionNames(
                installedAppViewModel?.versionNames?.value
            )
            myGameAdapter.notifyDataSetChanged()
        }
        // Adds a game only if its package is not already listed. It then puts the game first,
        // recomputes the download red dots for the new list and scrolls up. The content view is
        // shown whenever the list has rows, even for a null or duplicate game.
        newGameObserver = Observer { game ->
            if (game != null && !myGameAdapter.containsPackage(game.packageName)) {
                EventTracker.instance.trackEvent(
                    "game_install_success",
                    mapOf("game" to game.id.toString(), "name" to game.title)
                )
                myGameAdapter.prependGame(game)
                viewModel.initDownloadRedDot(
                    myGameAdapter.getGames(),
                    installedAppViewModel?.versionNames?.value
                )
                scrollToTop()
            }
            if (myGameAdapter.itemCount > 0) {
                showContent()
            }
        }
        viewModel.selectedGame.observeForever(newGameObserver)
        // An id that matches no listed game is ignored. A match is moved to the top and its area
        // is saved.
        mainViewModel?.gameId
            ?.observe(viewLifecycleOwner, Observer<Int> { gameId ->
                val game = myGameAdapter.findGameById(gameId)
                if (game != null) {
                    refreshGameView(game)
                }
            })
        // A single shared listener serves here, since DownloadManagerOpener keeps no state.
        fragmentMyGameBinding.ivDownloadIcon.setOnClickListener(DownloadManagerOpener.instance)
        return fragmentMyGameBinding
    }

    /**
     * Jumps straight to the first row without animation, unlike the smooth scroll in
     * onTabReselected.
     */
    private fun scrollToTop() {
        if (this.isBindingInitialized) {
            ui.recyclerView.layoutManager?.scrollToPosition(0)
        }
    }

    /**
     * MainViewModel and GameAreaViewModel come from the activity's store, so other screens in the
     * same activity see the same instances. InstalledAppViewModel comes from the application
     * object used as the store owner. MyGameViewModel is scoped to this fragment. Each
     * activity-scoped field stays null when there is no activity.
     */
    override fun createViewModel(): MyGameViewModel {
        val activity = activity
        mainViewModel = if (activity != null) ViewModelProvider(activity).get(
            MainViewModel::class.java
        ) else null
        val areaActivity = getActivity()
        gameAreaViewModel = if (areaActivity != null) ViewModelProvider(areaActivity).get(
            GameAreaViewModel::class.java
        ) else null

        val appActivity = getActivity()
        installedAppViewModel =
            if (appActivity != null) ViewModelProvider(appActivity.getApplication() as VPNApplication).get(
                InstalledAppViewModel::class.java
            ) else null
        dialogHelper = PermissionHelper(this, this, getActivity())
        return ViewModelProvider(this).get(MyGameViewModel::class.java)
    }

    /**
     * Opens the loading indicator, which the vpnNode observer closes. The node id defaults to 0
     * when the game has no area. For example, area id 12 calls loadVpnNode(12, game.id) and
     * records 12 as the game's last selected area.
     */
    private fun startAccelerate(game: Game) {
        showLoading()
        refreshGameView(game)
        currentGame = game
        val defaultNodeId = if (game.currentArea != null) game.currentArea!!.id else 0

        viewModel.loadVpnNode(
            defaultNodeId,
            game.id
        )
        AppPreferences.instance.setLastSelectedGameArea(
            game.id, defaultNodeId
        )
    }

    /**
     * Statuses 1 and 4 both request download info, and that request uses selectedGame, not the
     * game argument. Statuses 7 and 9 both call downloadGame, tracked as retry and restart. Status
     * 6 calls prepareDownload, tracked as "stop". Status 8 installs the downloaded file. Any
     * status outside 1 to 9 does nothing.
     */
    fun handleStatusAction(game: Game) {
        when (game.status) {
            1 -> {
                trackDownloadStatusClick("update")
                downloadSelectedGame()
            }
            2, 3 -> accelerate(
                game
            )
            4 -> {
                trackDownloadStatusClick("download")
                downloadSelectedGame()
            }
            5 -> DownloadManager.downloadWithNetworkCheck(
                game.packageName,
                context
            )
            6 -> {
                trackDownloadStatusClick("stop")
                DownloadManager.prepareDownload(game.packageName, context)
            }
            7 -> {
                trackDownloadStatusClick("retry")
                DownloadManager.downloadGame(game.packageName, context)
            }
            8 -> {
                trackDownloadStatusClick("install")
                DownloadManager.installDownloadedFile(game.packageName, context)
            }
            9 -> {
                trackDownloadStatusClick("restart")
                DownloadManager.downloadGame(game.packageName, context)
            }
        }
    }

    /**
     * Records the game's area with the current time in AccelerateStore, storing "0" as the area id
     * when the game has none.
     */
    private fun refreshGameView(game: Game) {
        myGameAdapter.moveGameToTop(game)
        scrollToTop()
        val areaId = if (game.currentArea != null) game.currentArea!!.id else 0
        AccelerateStore.instance.saveArea(
            game.id.toString(),
            areaId.toString(),
            System.currentTimeMillis()
        )
    }

    /**
     * With no acceleration running, this starts one. If the same package is already accelerating,
     * an area-dialog choice restarts it with the new area, and otherwise the accelerate screen
     * opens. If a different package is accelerating, a user press asks for confirmation first,
     * while a programmatic call switches at once. Nothing happens when the fragment has no
     * activity.
     */
    private fun accelerate(game: Game, byAreaDialog: Boolean = false, byUser: Boolean = true) {
        val activity = activity
        if (activity != null) {
            EventTracker.instance.trackEvent(
                "global_game_accelerate_click",
                mapOf("game" to game.id.toString(), "name" to game.title)
            )
            if (AccelerateManager.instance.isAcceleratingValue()) {
                if (AccelerateManager.instance.gamePackageName == game.packageName) {
                    //说明这个游戏就是加速中的游戏
                    if (byAreaDialog) {
                        AccelerateManager.instance.stopAccelerate()
                        startAccelerate(game)
                    } else {
                        // 去加速页面
                        AccelerateActivity.startWithCurrent(activity)
                    }
                    EventTracker.instance.trackEvent("game_accelerating_click", mapOf("position" to "mine"))
                } else {
                    if (byUser) {
                        showSwitchDialog(
                            activity,
                            "切换游戏可能会导致当前加速中断，确定切换？",
                            game
                        )
                    } else {
                        AccelerateManager.instance.stopAccelerate()
                        startAccelerate(game)
                        trackAccelerateClick()
                    }
                }
            } else {
                // 如果没有加速,直接开启加速
                startAccelerate(game)
                trackAccelerateClick()
            }
        }
    }

    /**
     * Confirming stops the running acceleration before starting the new game. Cancelling leaves
     * the current acceleration running. This path does not call trackAccelerateClick.
     */
    private fun showSwitchDialog(context: Context, message: String, game: Game) {
        val confirmDialog = CommonDialog(context, content = message)
        confirmDialog.setCallback(object : CommonDialog.Callback() {
            override fun onConfirm() {
                AccelerateManager.instance.stopAccelerate()
                startAccelerate(game)
            }
        })
        confirmDialog.show()
    }

    fun trackAccelerateClick() {
        EventTracker.instance.trackEvent("game_accelerate_click", mapOf("position" to "mine"))
    }

    /**
     * The view model checks the newly installed package. Its result is observed through
     * selectedGame by newGameObserver.
     */
    override fun onAppInstalled(packageName: String) {
        viewModel.checkApp(packageName)
    }

    /**
     * The accelerating flag is cleared only when the removed package is the one being accelerated.
     * The row is then dropped, the red dots are recomputed, and the empty state appears when no
     * rows remain.
     */
    override fun onAppUninstalled(packageName: String) {
        if (AccelerateManager.instance.isAcceleratingValue()) {
            if (AccelerateManager.instance.gamePackageName == packageName) {
                AccelerateManager.instance.setAccelerating(false)
            }
        }
        myGameAdapter.removeGameByPackage(packageName)
        viewModel.initDownloadRedDot(
            myGameAdapter.getGames(),
            installedAppViewModel?.versionNames?.value
        )
        if (myGameAdapter.itemCount == 0) {
            showEmpty()
        }
        scrollToTop()
    }

    /**
     * Only error code 122, and only when a game was started here, is handled. The acceleration
     * stops, the game is treated as uninstalled, and its package is also passed to
     * PackageNameHolder.
     */
    override fun onApiError(apiError: ApiError) {
        val game = currentGame
        if (apiError.code == 122 && game != null) {
            AccelerateManager.instance.stopAccelerate()
            onAppUninstalled(game.packageName)
            PackageNameHolder.setPackageName(game.packageName)
        }
    }

    /**
     * The empty-state button switches the main screen to tab 1. It does nothing if MainViewModel
     * could not be obtained.
     */
    override fun onStateInflated(inflated: View?) {
        if (inflated != null) {
            val btnEmpty = inflated.findViewById<Button>(R.id.btn_empty_action)
            if (btnEmpty != null) {
                btnEmpty.setOnClickListener {
                    if (mainViewModel != null) {
                        mainViewModel!!.selectTab(1)
                    }
                }
            }
        }
    }

    private fun showNodeDialog(node: VpnNode) {
        GameButtonStyler.showAccelerateDialog(activity, currentGame, node)
    }

    /**
     * Resumes the download queue before opening the download manager screen, so queued downloads
     * continue while the user views them.
     */
    internal class DownloadManagerOpener : View.OnClickListener {
        override fun onClick(view: View) {
            DownloadManager.resumeQueue()
            EventTracker.instance.trackEvent("download_manager_click", mapOf("tab" to "speed"))
            DownloadManagerActivity.start(view.context)
        }

        companion object {
            val instance: DownloadManagerOpener = DownloadManagerOpener()
        }
    }

    /**
     * Does nothing when no game has been pressed yet.
     */
    private fun downloadSelectedGame() {
        val game = selectedGame
        if (game != null) {
            viewModel.loadDownloadInfo(game)
        }
    }

    /**
     * Reached once the storage request succeeds. It dispatches on the status of the game pressed
     * last.
     */
    override fun onPermissionGranted() {
        val game = selectedGame
        if (game != null) {
            handleStatusAction(game)
        }
    }

    /**
     * An inner class, so it can reach the fragment's adapter, view model and state views.
     */
    private inner class GameListObserver(private val binding: FragmentMyGameBinding) :
        Observer<List<Game>> {
        override fun onChanged(games: List<Game>) {
            // Stops the pull-to-refresh spinner for every list emission, including an empty one.
            binding.swipeRefreshLayout.isRefreshing = false
            myGameAdapter.replaceGames(games)
            viewModel.initDownloadRedDot(
                games,
                installedAppViewModel?.versionNames?.value
            )
            if (!games.isEmpty()) {
                // Inside this branch the list is non-empty, so the stored value is always true.
                AppPreferences.instance.setHasLocalGame(!games.isEmpty())
                showContent()
            } else {
                showEmpty()
            }
        }
    }
}
