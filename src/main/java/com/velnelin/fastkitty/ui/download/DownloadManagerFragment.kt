/*
 * Shows one list that merges download tasks and installed games that can be upgraded. Downloads
 * come from a Room DAO observation, and games come from the view model's gamesLiveData, filtered
 * against version names from an application-scoped InstalledAppViewModel. A row button first
 * records a pending action and its target, then goes through PermissionHelper's storage request;
 * onPermissionGranted uses that record to run either the download action or the update lookup. The
 * two load flags delay the empty state until both sources have reported. An install receiver is
 * registered in onPreCreate and unregistered in onDestroy.
 */
package com.velnelin.fastkitty.ui.download

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.accelerate.DownloadManager
import app.accelerate.PackageNameHolder
import app.accelerate.PermissionHelper
import app.dialog.CommonDialog
import app.dialog.DownloadTipsDialog
import app.download3.GameDownloadInfo
import app.model.state.ApiResult
import app.netutil.EventTracker
import app.netutil.PermissionUtils
import app.netutil.ToastUtils
import app.netutil.dpToPxInt
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.adapter.DownloadGameListAdapter
import com.velnelin.fastkitty.database.FastKittyDatabase
import com.velnelin.fastkitty.databinding.FragmentDownloadManagerBinding
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.discover.InstalledAppViewModel
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshRecyclerFragment
import com.velnelin.traceroute.R

class DownloadManagerFragment :
    BasePullToRefreshRecyclerFragment<FragmentDownloadManagerBinding, DownloadManagerViewModel>(),
    AppInstallReceiver.InstallListener, DownloadGameListAdapter.OnDownloadStatusBtnClickListener,
    PermissionHelper.PermissionCallback {

    /**
     * The ACTION values are only stored in pendingAction and never sent anywhere else.
     */
    companion object Factory {
        private const val ACTION_DOWNLOAD = 0
        private const val ACTION_INSTALL = 1

        fun create(): DownloadManagerFragment {
            return DownloadManagerFragment()
        }
    }

    /**
     * The installed games arrive through gamesLiveData, which createBinding observes.
     */
    override fun loadData() {
        viewModel.getInstalledGame()
    }

    // 👇 已安装应用VM
    private var installedAppViewModel: InstalledAppViewModel? = null
    /**
     * Set by the update button and read by updateGame, by the status check in showDownloadDialog,
     * by DownloadTipsDialog and by the code 100 failure branch.
     */
    private var targetGame: Game? = null
    /**
     * Set by status clicks and delete clicks. It is used on the install path and to match the
     * package in onAppInstalled.
     */
    private var selectedDownloadInfo: GameDownloadInfo? = null
    private lateinit var downloadGameListAdapter: DownloadGameListAdapter
    /**
     * Built in createViewModel. Every call to it is null-safe, so while it is null the permission
     * steps do nothing.
     */
    private var dialogHelper: PermissionHelper? = null
    /**
     * Any value other than ACTION_DOWNLOAD takes the install path in both showDownloadDialog and
     * onPermissionGranted.
     */
    private var pendingAction: Int = ACTION_DOWNLOAD
    /**
     * Each list sets its own flag once it has reported, and the empty state is shown only when the
     * other flag is also set. onUpdateButtonClick clears both flags.
     */
    private var hasLoadedGames = false
    private var hasLoadedDownloads = false

    private var installReceiver: AppInstallReceiver? = null


    /**
     * The most recent delete dialog is kept so that onAppInstalled can dismiss it.
     */
    private var confirmDialog: CommonDialog? = null

    /**
     * Does nothing without a target. The result comes back through downloadInfoLiveData, which
     * opens DownloadTipsDialog.
     */
    private fun updateGame() {
        targetGame?.let { game ->
            viewModel.loadDownloadInfo(game)
        }
    }

    /**
     * pendingAction picks whose status is checked: the selected download for install, the target
     * game for update. Status 8 passes Build.VERSION_CODES.O.
     */
    private fun showDownloadDialog() {
        if (pendingAction != ACTION_DOWNLOAD) {
            if (selectedDownloadInfo?.status == 8) {
                dialogHelper?.requestStoragePermission(true, Build.VERSION_CODES.O)
            } else {
                dialogHelper?.requestStoragePermission(true)
            }
        } else {
            if (targetGame?.status == 8) {
                dialogHelper?.requestStoragePermission(true, Build.VERSION_CODES.O)
            } else {
                dialogHelper?.requestStoragePermission(true)
            }
        }


    }

    /**
     * Once permitted, the install path runs the action for the selected download, and the update
     * path loads download info for the target game.
     */
    override fun onPermissionGranted() {
        if (pendingAction != ACTION_DOWNLOAD) {
            selectedDownloadInfo?.let { handleDownloadAction(it) }
        } else if (targetGame != null) {
            updateGame()
        }
    }

    /**
     * Assigns the lateinit adapter that every observer in createBinding calls into, so those
     * observers depend on this having run first.
     */
    override fun createPageDataAdapter(): RecyclerView.Adapter<*> {
        downloadGameListAdapter = DownloadGameListAdapter(viewLifecycleOwner, this)
        return downloadGameListAdapter
    }

    /**
     * With pull-to-refresh off, onRefreshData has nothing to do.
     */
    override fun getRefreshMode(): RefreshMode {
        return RefreshMode.NoPullToRefresh
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When request 10 returns and write storage is not denied, the permission flow runs again
        // so the recorded pending action can go on.
        if (requestCode == 10) {
            if (!PermissionUtils.instance.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDownloadDialog()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is unregistered only while the fragment is still attached to an activity.
        activity?.let { ctx ->
            installReceiver?.let { AppInstallReceiver.unregister(ctx, it) }
        }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A cancelled permission request delivers empty arrays, so those, along with any other
        // request code, are ignored.
        if (requestCode != 98 || permissions.size <= 0 || grantResults.size <= 0) {
            return
        }
        // Only the first result is checked. Granting write storage re-enters showDownloadDialog,
        // and any denial shows the rationale.
        when (grantResults[0]) {
            PackageManager.PERMISSION_GRANTED -> {
                if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    showDownloadDialog()
                }
            }

            else -> dialogHelper?.showStorageRationale()
        }
    }

    override fun getRecyclerView(): RecyclerView {
        return ui.recyclerView
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return ui.swipeRefreshLayout
    }

    override fun onPreCreate() {
        activity?.let {
            // This fragment is the listener for both installs and uninstalls, and the receiver is
            // kept for onDestroy.
            val receiver = AppInstallReceiver.register(it)
            receiver.setOnInstallListener(this)
            installReceiver = receiver
        }
    }


    override fun onRefreshData() {

    }

    override fun getEmptyResource(): Int {
        return R.layout.pull_to_refresh_empty_layout
    }

    override fun createBinding(): FragmentDownloadManagerBinding {
        val binding = FragmentDownloadManagerBinding.inflate(layoutInflater)

        // 初始化 RecyclerView
        binding.recyclerView.apply {
            clipToPadding = false
            // The 12dp top padding with clipToPadding off lets rows scroll into the padded area.
            setPadding(0, dpToPxInt(12), 0, 0)

            setHasFixedSize(true)
        }

        // The DAO LiveData emits again on each change to the stored downloads, and every emission
        // goes through updateDownloadList.
        FastKittyDatabase.database.downloadDao().observeAllDownloads()
            .observe(viewLifecycleOwner) { list ->
                updateDownloadList(list)
            }

        // A change in download info rebuilds the update rows from the last game list. Before games
        // have loaded, the value is null and nothing happens.
        DownloadManager.infoLiveData.observe(viewLifecycleOwner) { _ ->
            val gameList = viewModel.gamesLiveData.value
            if (gameList != null) {
                updateGameList(gameList)
            }
        }

        // ViewModel 观察
        viewModel.apply {
            downloadInfoLiveData.observe(viewLifecycleOwner) { download ->
                if (download != null) {
                    // Any non-null download info opens the tips dialog, together with the current
                    // target game.
                    DownloadTipsDialog(this@DownloadManagerFragment.ui.root.context, download, targetGame).show()
                }
            }
            gamesLiveData.observe(viewLifecycleOwner) { games ->
                updateGameList(games)
            }
            installedStateLiveData.observe(viewLifecycleOwner) { result ->
                when (result) {
                    ApiResult.Initial -> showLoadingDialog()
                    ApiResult.Done -> {
                        dismissLoadingDialog()
                        if (downloadGameListAdapter.getDisplayCount() > 0) showContent()
                    }

                    is ApiResult.Failure -> {
                        dismissLoadingDialog()
                        // && binds tighter than ||. For example, code 0 with no displayed rows and
                        // hasLoadedDownloads true shows retry, while code -100 shows retry in all
                        // cases.
                        if (result.apiError.code == -100 || downloadGameListAdapter.getDisplayCount() == 0 && hasLoadedDownloads) showRetry()
                        if (result.apiError.message.isNotEmpty()) ToastUtils.instance.showMessage(
                            result.apiError.message
                        )
                    }
                }
            }
            taskLiveData.observe(viewLifecycleOwner) { result ->
                when (result) {
                    ApiResult.Initial -> showLoadingDialog()
                    ApiResult.Done -> dismissLoadingDialog()
                    is ApiResult.Failure -> {
                        when (result.apiError.code) {
                            // The package is stored in PackageNameHolder and the target game is
                            // removed from the update rows. After that removal, an update count of
                            // exactly 1 switches to the download list, and zero displayed rows
                            // shows the empty state.
                            100 -> {
                                targetGame?.apply {
                                    PackageNameHolder.setPackageName(packageName)
                                    downloadGameListAdapter.removeUpdateGame(this)
                                    if (downloadGameListAdapter.getUpdateCount() == 1) downloadGameListAdapter.showDownloadList()
                                    if (downloadGameListAdapter.getDisplayCount() == 0) showEmpty()
                                }
                                ToastUtils.instance.showMessage(result.apiError.message)
                            }

                            110 -> {
                                // The dialog has only a message and a confirm label. onCancel is
                                // called on it before it is shown.
                                val dialog = CommonDialog(
                                    this@DownloadManagerFragment.ui.root.context,
                                    null,
                                    "暂未提供该游戏的下载，请自行安装，安装成功后可使用加速哦~",
                                    null,
                                    "知道了"
                                )
                                dialog.onCancel()
                                dialog.setConfirmTextColor(Color.parseColor("#2C7DFB"))
                                dialog.show()
                            }

                            else -> ToastUtils.instance.showMessage(result.apiError.message)
                        }
                        // The loading dialog is closed after every failure code.
                        dismissLoadingDialog()
                    }
                }
            }
        }

        return binding
    }

    /**
     * The installed-app view model is keyed to the application and starts loading on each call,
     * while the download view model is keyed to this fragment.
     */
    override fun createViewModel(): DownloadManagerViewModel {

        // 获取已安装应用列表
        installedAppViewModel = activity?.let { fragmentActivity ->
             ViewModelProvider(fragmentActivity.application as VPNApplication).get(InstalledAppViewModel::class.java).also { viewModel ->
                 viewModel.loadInstalledApps()
             }
        }
        // 初始化权限请求助手
        dialogHelper = PermissionHelper(this, this, activity)
        return ViewModelProvider(this)[DownloadManagerViewModel::class.java]
    }


    override fun onAppUninstalled(packageName: String) {
        // The removal comes back through gamesLiveData into updateGameList.
        viewModel.removeGameByPackage(packageName)
    }

    /**
     * Every event from this screen has position "download".
     */
    private fun trackButtonClick(action: String) {
        EventTracker.instance
            .trackEvent(
                "download_status_button_click",
                mapOf("action" to action, "position" to "download")
            )
    }

    /**
     * For a non-empty list, if installed packages are known, removeInstalledDownloads gets the
     * list together with the packages and version names before a copy made by toList goes to the
     * adapter. hasLoadedGames is passed on as well.
     */
    private fun updateDownloadList(list: List<GameDownloadInfo>) {
        if (list.isNotEmpty()) {
            hasLoadedDownloads = true

            if (installedAppViewModel?.installedPackages?.value != null) {
                viewModel.removeInstalledDownloads(
                    list as ArrayList<GameDownloadInfo>,
                    installedAppViewModel?.installedPackages?.value!!,
                    installedAppViewModel?.versionNames?.value!!
                )

                downloadGameListAdapter.setDownloadGames(list.toList(), true, hasLoadedGames)
            } else {
                downloadGameListAdapter.setDownloadGames((list as ArrayList<GameDownloadInfo>).toList(), true, hasLoadedGames)
            }
        } else {
            // An empty download list still counts as loaded. The adapter shows the update rows,
            // and the screen goes empty only if games have also reported and nothing is displayed.
            hasLoadedDownloads = true
            downloadGameListAdapter.showUpdateList()
            if (downloadGameListAdapter.getDisplayCount() == 0 && hasLoadedGames) showEmpty()
        }
    }

    /**
     * Only games that filterUpgradableGames keeps against the installed version names become
     * update rows. For example, if nothing is upgradable, no rows are displayed and downloads have
     * reported, the empty state is shown.
     */
    private fun updateGameList(gameList: List<Game>) {
        val filteredGames = viewModel.filterUpgradableGames(
            gameList,
            installedAppViewModel?.versionNames?.value!!
        )

        if (filteredGames.isNotEmpty()) {
            hasLoadedGames = true
            downloadGameListAdapter.setUpdateGames(
                filteredGames,
                installedAppViewModel?.versionNames?.value!!,
                true
            )
        } else {
            hasLoadedGames = true
            downloadGameListAdapter.showDownloadList()
            if (downloadGameListAdapter.getDisplayCount() == 0 && hasLoadedDownloads) showEmpty()
        }
    }

    private fun handleDownloadAction(toInstall: GameDownloadInfo) {
        // Statuses outside 5 to 9 do nothing. Status 5 is the only case that goes through the
        // network check and the only one that sends no event, and statuses 7 and 9 make the same
        // call under different event labels.
        when (toInstall.status) {
            5 -> {
                DownloadManager.downloadWithNetworkCheck(
                    toInstall.packageName,
                    context
                )
            }

            6 -> {
                trackButtonClick("stop")
                DownloadManager.prepareDownload(toInstall.packageName, context)
            }

            7 -> {
                trackButtonClick("retry")
                DownloadManager.downloadGame(toInstall.packageName, context)
            }

            8 -> {
                trackButtonClick("install")
                DownloadManager.installDownloadedFile(toInstall.packageName, context)
            }

            9 -> {
                trackButtonClick("restart")
                DownloadManager.downloadGame(toInstall.packageName, context)
            }
        }
    }

    /**
     * Status 6 skips the permission flow. Every other status goes through showDownloadDialog and
     * reaches handleDownloadAction through onPermissionGranted.
     */
    override fun onStatusButtonClick(toInstall: GameDownloadInfo) {
        selectedDownloadInfo = toInstall
        pendingAction = ACTION_INSTALL

        if (toInstall.status == 6) {
                handleDownloadAction(toInstall)
        } else {
            // 其他状态需要检查权限
            showDownloadDialog()
        }
    }

    /**
     * Both flags are cleared so the empty state again waits for both lists to report.
     */
    override fun onUpdateButtonClick(game: Game) {
        hasLoadedDownloads = false
        hasLoadedGames = false
        targetGame = game
        trackButtonClick("update")
        pendingAction = ACTION_DOWNLOAD
        showDownloadDialog()
    }

    override fun onDownloadButtonClick(context: Context,  downloadInfo: GameDownloadInfo, isDelete: Boolean) {
        selectedDownloadInfo = downloadInfo
        val confirmDialog = CommonDialog(
            context,
            null,
            "删除任务同时将删除已下载的本地文件，是否删除",
            null,
            "删除"
        )
        // The callback captures isDelete and the row, so a later click cannot change what this
        // dialog acts on.
        confirmDialog.setCallback(DeleteConfirmCallback(isDelete, downloadInfo))
        confirmDialog.setConfirmTextColor(Color.parseColor("#2C7DFB"))
        confirmDialog.show()
        this.confirmDialog = confirmDialog
    }

    override fun onAppInstalled(packageName: String) {
        // The stored delete dialog is dismissed only when the installed package matches the
        // selected row and the activity is not finishing. MainActivity is started for every
        // install that is reported.
        selectedDownloadInfo?.let { downloadInfo ->
            if (packageName == downloadInfo.packageName) {
                activity?.let { fragmentActivity ->
                    if (!fragmentActivity.isFinishing) {
                        confirmDialog?.dismiss()
                    }
                }
            }
        }
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("from", "DownloadManagerActivity")
        startActivity(intent)
    }

    /**
     * A nested class without inner has no reference to the fragment. Confirming does nothing when
     * isDelete is true; otherwise it tracks the deletion and removes the download with true as the
     * second argument.
     */
    private class DeleteConfirmCallback(
        val isDelete: Boolean,
        val downloadInfo: GameDownloadInfo
    ) : CommonDialog.Callback() {
        override fun onConfirm() {
            if (isDelete) {
                return
            }

            EventTracker.instance.trackEvent("download_task_delete")
            DownloadManager.removeDownload(downloadInfo.packageName, true)
        }
    }
}
