/*
 * Runs a queue of game downloads in which only one package downloads at a time. The in-memory
 * downloadInfoList is mirrored to the database's download DAO on background coroutines, and the
 * task manager is queried by package name for each task's state and target file. The package in
 * progress is held in currentPackage. Commands go to a bound service binder; if the binder is not
 * bound yet, callers store an action code in startMode and a target in pendingPackage, then
 * bindDownloadService replays that action when the connection arrives. When a download finishes or
 * is cancelled, the slot is cleared and startNextDownload picks the next eligible entry, while the
 * boolean LiveData fields are flipped to tell observers that something changed.
 */
package app.accelerate

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.download.DownloadTask
import app.download.DownloadManager as DownloadTaskManager
import app.download.install.InstallerFactory
import app.download3.GameDownloadInfo
import app.dialog.MobileDataDialog
import app.netutil.DownloadRedDot
import app.netutil.EventTracker
import app.netutil.NetworkUtils
import app.netutil.ToastUtils
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.database.FastKittyDatabase
import com.velnelin.fastkitty.entity.DownloadInfo
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.service.GameDownloadService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * 下载管理器
 */
object DownloadManager{
    /**
     * Gives Java callers a static getter that returns this same singleton object.
     */
    @JvmStatic val instance get() = this

    /**
     * Stays null until setDownloadService runs, normally from the connection callback;
     * onServiceDisconnected does not reset it.
     */
    var downloadService: GameDownloadService.DownloadBinder? = null
        private set
    /**
     * A null or empty value both mean no download is active, because every check uses
     * TextUtils.isEmpty; code that frees the slot assigns an empty string.
     */
    var currentPackage: String? = null
        private set
    /**
     * Written together with pendingPackage just before bindDownloadService, and read only in
     * onServiceConnected, so the latest pair set before the connection arrives is the one acted
     * on.
     */
    var startMode = 0
    var pendingPackage: String? = null
    /**
     * List order is queue order: startNextDownload scans from the front, and enqueueDownload
     * appends to the end.
     */
    var downloadInfoList = ArrayList<GameDownloadInfo>()
    /**
     * Observers react to the value being flipped, not to what it holds; the non-null assertions
     * elsewhere rely on the initial false.
     */
    var downloadLiveData = MutableLiveData<Boolean>(false)
    var pauseLiveData = MutableLiveData<Boolean>(false)
    /**
     * Source of DownloadTask objects, which give each package's state, target path and progress.
     */
    val downloadManager = DownloadTaskManager.getInstance()
    /**
     * Passed on as the Wi-Fi-only setting of tasks and entries; it is true after a Wi-Fi start and
     * false after the mobile-data dialog is confirmed.
     */
    private var autoDownload =  true
    /**
     * Flipped when list contents change, that is on enqueue, stop-all and remove.
     */
    var infoLiveData = MutableLiveData<Boolean>(false)



    /**
     * 处理下载任务（文件丢失时移除任务）
     */
    fun prepareDownload(packageName: String , context: Context?){
        // A package with no task is ignored.
        val task = downloadManager.getTask(packageName)
        if(task != null){
            //检查任务状态，若文件已丢失，则移除任务
            val file = File(task.targetPath)
            // The file counts as lost when the task is outside states 1, 7, 12 and 21, its target
            // file is missing, and it has some progress. For example, progressTenths 5 with no
            // file on disk schedules removal.
            if(task.state != 1 && task.state != 7
                && task.state != 12 && task.state != 21
                && !file.exists() && task.progressTenths > 0){
                // Removal waits 1000 ms on a Timer thread and is then posted to the main looper,
                // because removeDownload calls LiveData setValue, which must run on the main
                // thread.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        Handler(Looper.getMainLooper()).post {
                            removeDownload(packageName , true)
                        }

                    }
                }, 1000)

                // The toast appears at once, while the removal happens later.
                context?.getString(R.string.downloaded_file_not_exit)?.let {
                    ToastUtils.showMessage(it)
                }
            }else{
                // Unbound: mode 1 makes the connection callback cancel pendingPackage.
                if (downloadService == null){
                    // 启动方式：1 - 删除任务
                    startMode = 1
                    pendingPackage = packageName
                    bindDownloadService()
                }else{
                    //移除当前下载中的任务
                    downloadService?.cancelDownload(packageName)
                }
            }
        }

    }
    /**
     * 点击下载按钮
     */
    fun downloadGame(packageName: String, context: Context?) {
        // Uses the same lost-file test as prepareDownload; only when that passes does it go on to
        // the network and queue checks.
        val task = downloadManager.getTask(packageName)
        if (task != null){
            val file = File(task.targetPath)
            if (task.state != 1 && task.state != 7 && task.state != 12
                && task.state != 21 && !file.exists() && task.progressTenths > 0) {
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        Handler(Looper.getMainLooper()).post {
                            removeDownload(packageName, true)
                        }

                    }
                }, 1000)
                context?.getString(R.string.downloaded_file_not_exit)?.let {
                    ToastUtils.showMessage(it)
                }
            }else{
                // 检查网络是否可用
                if (!NetworkUtils.isNetworkAvailable()) {
                    // No network: only a toast, and no state changes.
                    val message = VPNApplication.context.getString(R.string.network_error)
                    ToastUtils.showMessage(message)
                } else {
                    // 仅支持同时下载一个游戏
                    if(TextUtils.isEmpty(currentPackage)){
                        //当前连接的网络不是wifi，弹窗警告
                        if (!NetworkUtils.isWifiConnected()){
                            // On mobile data the dialog is the only route to starting; with a null
                            // context nothing happens. Confirming turns off Wi-Fi-only before
                            // resuming.
                            if (context != null) {
                                val dialog = MobileDataDialog(context)
                                dialog.setListener(object : MobileDataDialog.Listener(){
                                    override fun onConfirm() {
                                        setAutoDownload(false)
                                        startDownloadTask(packageName)
                                    }
                                })
                                dialog.show()

                            }
                        }
                        else {
                            // On Wi-Fi the task is resumed as Wi-Fi-only.
                            autoDownload = true
                            startDownloadTask(packageName)
                        }
                    }
                    else {
                        // Another package holds the slot, so this one is marked as waiting instead
                        // of started. A package with no list entry is left alone.
                        val info = findDownloadInfo(packageName)
                        if (info != null){
                            if (info.isWait){
                                ToastUtils.showMessage("最多同时下载1个游戏")
                            }else{
                                // A waiting entry becomes eligible in startNextDownload once the
                                // current download ends; it is persisted and its notification is
                                // cleared.
                                info.isWait = true
                                downloadService?.cancelNotification(packageName)
                                GlobalScope.launch {

                                    FastKittyDatabase.database.downloadDao().updateDownload(info)
                                }

                                // Marking the entry as waiting changes no field that observers
                                // watch, so this flip is what prompts them to redraw.
                                downloadLiveData.value = !downloadLiveData.value!!
                            }

                        }
                    }
                }
            }
        }

    }



    /**
     * 添加下载任务
     */
    fun enqueueDownload(game: Game?, info: DownloadInfo?, isAuto: Boolean) {
        // Returns before the tracking event if either argument is null.
        if (game == null || info == null) return
        // 上报游戏下载确认事件
        EventTracker.trackEvent("confirm_game_download", mapOf("game" to "${game?.id}","name" to game.title))
        // 如果正在加速该游戏，更新加速状态
        if (AccelerateManager.isAcceleratingValue() && AccelerateManager.gamePackageName == game.packageName) {
            // Acceleration of the same package is stopped before its download is queued.
            AccelerateManager.stopAccelerate()//更新加速状态
        }
        //更新是否为自动下载的状态
        autoDownload = isAuto
        // 检查是否已存在相同版本的下载任务
        val downloadIterator = downloadInfoList.iterator()
        // Only the first entry with this package is examined. The same version returns with
        // nothing changed; a different version cancels the old task, deletes its database rows and
        // removes the entry, and a new entry is then added. Example: an entry at "1.0" followed by
        // a request for "1.1" leaves only the "1.1" entry.
        while (downloadIterator.hasNext()) {
            val downloadInfo = downloadIterator.next()
            if (game.packageName == downloadInfo.packageName) {
                if (downloadInfo.version == info.version) {
                    return  // 相同版本已存在，直接返回
                } else {
                    // 删除旧版本的下载任务
                    val oldDownloadTask = downloadManager.getTask(game.packageName)
                    if (oldDownloadTask != null) {
                        downloadManager.cancelTask(oldDownloadTask)
                    }
                    GlobalScope.launch {

                        FastKittyDatabase.database.downloadDao().deleteByPackageName(game.packageName)
                    }

                    downloadIterator.remove()
                    break
                }
            }
        }
        // 创建新的下载任务信息
        val newDownloadInfo = GameDownloadInfo(
            game.title,
            game.logo, info.apk_url?.size ?: 0,
            game.packageName, isAuto,
            info.apk_url?.url ?: "", info.version,
            info.obb_urls, info.apk_url?.md5_file ?: "", false
        )
        // A missing apk_url gives the new entry a size of 0 and empty url and md5 values.
        downloadInfoList.add(newDownloadInfo)
        // 保存到数据库
        GlobalScope.launch {

            // The list is updated synchronously, and the database insert finishes later on a
            // background coroutine.
            FastKittyDatabase.database.downloadDao().insertDownload(newDownloadInfo)
        }
        // 如果当前没有下载任务，开始新的下载
        if (TextUtils.isEmpty(currentPackage)) {
            // The new entry starts right away only when the slot is free; otherwise it waits in
            // the list for startNextDownload.
            if (downloadService == null) {
                // 启动方式：0 - 添加下载
                startMode = 0
                pendingPackage = game.packageName
                bindDownloadService()
            } else {
                // currentPackage is set before addDownload so that later calls see the slot as
                // taken.
                currentPackage = game.packageName
                downloadService?.addDownload(newDownloadInfo)
            }
        }
        // Like every setValue in this object, this must run on the main thread.
        downloadLiveData.setValue(!downloadLiveData.value!!)
        // 更新下载列表LiveData
        infoLiveData.value = !infoLiveData.value!!
    }


    /**
     * 下载完成/失败方法
     */
    fun onDownloadStatusChanged(task: DownloadTask?) {
        // A null task, or any state other than 3, records that task's package as current; a null
        // task sets currentPackage to null. State 3 frees the slot only when it comes for the
        // current package. State 3 for any other package only flips downloadLiveData.
        if (task == null || task.state != 3) {
            currentPackage = task?.packageName
        } else if (task.packageName == currentPackage) {

            // An empty string, not null, is used here; both count as idle.
            currentPackage = ""
            val packageName = task.packageName
            val infoList = findDownloadInfo(packageName)
            if (infoList != null){
                infoList.isWait = false
                GlobalScope.launch {

                    FastKittyDatabase.database.downloadDao().updateDownload(infoList)
                }

            }
            // Must run after currentPackage is cleared, because startNextDownload does nothing
            // while a package is current.
            startNextDownload()
        }
        downloadLiveData.value = !downloadLiveData.value!!
    }

    /**
     * 开始下一个任务
     */
    fun startNextDownload() {

        val iterator = downloadInfoList.iterator()
        while (iterator.hasNext()) {
            val downloadInfo = iterator.next()
            val task = downloadManager.getTask(downloadInfo.packageName)
            // Only the first eligible entry in list order is started. Entries without a task are
            // added as Wi-Fi only, and waiting entries whose task is not in state 4 go to
            // continueDownload. Nothing happens while a package is current.
            if (TextUtils.isEmpty(currentPackage)) {
                if (task == null) {

                    // Entries started automatically are always marked Wi-Fi-only, whatever
                    // autoDownload holds.
                    currentPackage = downloadInfo.packageName
                    downloadInfo.isOnlyWifi = true
                    downloadService?.addDownload(downloadInfo)
                    break
                }
                // Uses the same state-4 test as hasActiveDownload.
                if (downloadInfo.isWait && task.state != 4) {
                    currentPackage = downloadInfo.packageName
                    downloadInfo.isOnlyWifi = true
                    downloadService?.continueDownload(downloadInfo.packageName)
                    break

                }

            }
        }

    }


    /**
     * 网络状态下载
     */
    fun downloadWithNetworkCheck(packageName: String, context: Context?){
        // 检查网络是否可用
        if (!NetworkUtils.isNetworkAvailable()) {
            // Unlike downloadGame, this checks no task or file, and when the slot is taken it only
            // shows a toast instead of marking the entry as waiting.
            val message = VPNApplication.context.getString(R.string.network_error)
            ToastUtils.showMessage(message)
        } else {
            // 仅支持同时下载一个游戏
            if(TextUtils.isEmpty(currentPackage)){
                //当前连接的网络不是wifi，弹窗警告
                if (!NetworkUtils.isWifiConnected()){
                    // With no Wi-Fi and a null context, nothing happens.
                    if (context != null) {
                        val dialog = MobileDataDialog(context)
                        dialog.setListener(object : MobileDataDialog.Listener(){
                            override fun onConfirm() {
                                setAutoDownload(false)
                                startDownload(packageName)
                            }
                        })
                        dialog.show()

                    }
                }
                else {
                    autoDownload = true
                    startDownload(packageName)
                }
            }
            else {
                // The slot is taken, so this request is refused.
                ToastUtils.showMessage("最多同时下载1个游戏")
            }
        }
    }


    /**
     * 开始下载任务
     */
    private fun startDownload(packageName: String){

        // The bind callback uses mode 0 with the requested package as pendingPackage.
        if (downloadService == null){
            startMode = 0
            pendingPackage = packageName
            bindDownloadService()

        }else{
            // A package with no list entry starts nothing and leaves currentPackage unchanged.
            val iterator = downloadInfoList.iterator()
            while (iterator.hasNext()) {
                val downloadInfo = iterator.next()
                if (packageName == downloadInfo.packageName) {
                    currentPackage = packageName
                    // Carries the choice made by the caller: false after the mobile-data dialog,
                    // true on Wi-Fi.
                    downloadInfo.isOnlyWifi = autoDownload
                    downloadService?.addDownload(downloadInfo)

                    break
                }
            }

        }
    }


    /**
     * 列表中是否存在下载任务
     */
    fun containsDownload(packageName: String , versionCode: String) : Boolean{
        // A linear scan that returns on the first match by package name; an empty list gives
        // false.
        val iterator = downloadInfoList.iterator()
        while (iterator.hasNext()) {
            val downloadInfo = iterator.next()
            if (packageName == downloadInfo.packageName) {
                return true
            }
        }
        return false
    }


    /**
     * 恢复队列
     */
    fun resumeQueue() {
        // Only hides the red dot and flips pauseLiveData; the service is not contacted here.
        DownloadRedDot.setRedDotVisible(false)
        pauseLiveData.value = !pauseLiveData.value!!
    }

    /**
     * 恢复下载队列
     */
    fun resumeDownloadQueue() {
        // Does nothing unless the task manager reports more than zero running visible tasks.
        val active = downloadManager.countRunningVisible()
        if (active > 0) {
            val iterator = downloadInfoList.iterator()
            while (iterator.hasNext()) {
                val downloadInfo = iterator.next()

                val task = downloadManager.getTask(downloadInfo.packageName)
                if (task != null){
                    // The first entry whose task is in state 0 or 1 becomes pendingPackage; if
                    // none matches, pendingPackage keeps its earlier value.
                    if (task.state == 1 || task.state == 0){
                        pendingPackage = task.packageName
                        break
                    }
                }
            }
            if (downloadService == null){
                // In the connection callback, currentPackage is set to pendingPackage before the
                // whole list is synced.
                startMode = 4
                bindDownloadService()
            }else{
                downloadService?.syncDownloads(downloadInfoList)
            }
        }

    }


    /**
     * 是否假如下载队列
     */
    fun isAutoDownload() : Boolean {
        // Returns the Wi-Fi-only flag; enqueueDownload and setAutoDownload also write it.
        return autoDownload
    }

    /**
     * 设置是否自动下载
     */
    fun setAutoDownload(isOnlyWifi: Boolean) {
        // The flag is the Wi-Fi-only setting passed to tasks.
        autoDownload = isOnlyWifi
    }

    /**
     * 替换版本列表
     */
    fun replaceDownloadInfoList(list: MutableList<GameDownloadInfo>) {
        // An empty input is ignored, so it never wipes the queue; a non-empty one replaces the
        // contents of the same list object.
        if (list.isNotEmpty()){
            downloadInfoList.clear()
            downloadInfoList.addAll(list)
        }
    }


    /**
     * 是否存在下载中的任务
     */
    fun hasActiveDownload(): Boolean {

        // Becomes true on the first listed task in state 4; entries that have no task are skipped.
        var visible = false
        val downloadIterator = downloadInfoList.iterator()
        while (downloadIterator.hasNext()) {
            val downloadInfo = downloadIterator.next()

            val task = downloadManager.getTask(downloadInfo.packageName)
            if (task != null){

                if(task.state == 4){
                    visible = true
                    break
                }
            }
        }
        return  visible
    }


    /**
     *  自动恢复空闲下载
     */
    fun autoResumeIfIdle() {
        // A nonzero upgrade flag skips the auto-resume entirely.
        if (DownloadRedDot.getUpgradeFlag() != 0) {
            return
        }
        // The queue is resumed only when no listed task is in state 4.
        if (!DownloadManager.hasActiveDownload()) {
            DownloadManager.resumeQueue()
        }
    }













    /**
     * 取消当前下载版本
     */
    fun cancelDownload(packageName: String) {
        // Only the current package frees the slot and advances the queue; any other package just
        // flips downloadLiveData.
        if (packageName == currentPackage){
            val downloadInfo = findDownloadInfo(packageName)
            if (downloadInfo != null) {
                // isWait is cleared and persisted so that the waiting branch of startNextDownload
                // does not pick this entry again.
                downloadInfo.isWait = false
                GlobalScope.launch {

                    FastKittyDatabase.database.downloadDao().updateDownload(downloadInfo)
                }

            }
            currentPackage = ""
            startNextDownload()
        }
        downloadLiveData.value = !downloadLiveData.value!!
    }



    /**
     * 清除当前下载版本
     */
    fun clearCurrentDownload(){

        // Order: free the slot, notify observers, show the paused state, then try the next entry.
        currentPackage = ""
        downloadLiveData.value = !downloadLiveData.value!!
        pauseQueue()
        startNextDownload()
    }



    /**
     * 队列暂停下载
     */
    fun pauseQueue() {
        // The inverse of resumeQueue: it shows the red dot and flips the same LiveData.
        DownloadRedDot.setRedDotVisible(true)
        pauseLiveData.value = !pauseLiveData.value!!
    }




    /**
     * 开始下载任务
     */
    private fun startDownloadTask(packageName: String){
        // A package with no task does nothing; otherwise the Wi-Fi-only flag is applied to the
        // task before it is resumed.
        val downloadTask = downloadManager.getTask(packageName)
        if (downloadTask != null){
            downloadTask.setWifiOnly(autoDownload)

            // State 8 resumes through dispatchPendingDownload. Any other state goes to
            // continueDownload, or to mode 2 once bound.
            if (downloadTask.state == 8) {
                dispatchPendingDownload(packageName)
            }
            else {
                if (downloadService == null){
                    startMode = 2
                    pendingPackage = packageName
                    bindDownloadService()
                }else{
                    // The slot is claimed before the service call, as in startDownload.
                    currentPackage = packageName
                    downloadService?.continueDownload(packageName)
                }

            }
        }
    }


    /**
     * 安装已下载的文件（文件不存在时移除任务）
     */
    fun installDownloadedFile(packageName: String, context: Context?) {
        // Unlike the lost-file test in prepareDownload, here a missing file in any state triggers
        // removal.
        val task = downloadManager.getTask(packageName)
        if (task != null){
            val file = File(task.targetPath)
            if (!file.exists()){
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        Handler(Looper.getMainLooper()).post {
                            removeDownload(packageName , true)
                        }

                    }
                }, 1000)

                context?.getString(R.string.downloaded_file_not_exit)?.let {
                    ToastUtils.showMessage(it)
                }
            }else{
                // The file exists, so the task is handed to the installer.
                InstallerFactory.install(task)
            }
        }

    }

    /**
     * 查找下载信息
     */
    fun findDownloadInfo(packageName: String): GameDownloadInfo? {
        // Returns the first entry with a matching package, or null.
        val downloadIterator = downloadInfoList.iterator()
        while (downloadIterator.hasNext()) {
            val downloadInfo = downloadIterator.next()
            if (downloadInfo.packageName == packageName) {
                return downloadInfo
            }
        }
        return null
    }



    /**
     * 清除全部下载版本
     */
    fun clearAllDownloads() {
        // Only the in-memory list and currentPackage are reset here, and no DAO call is made.
        currentPackage = ""
        downloadInfoList.clear()
        downloadLiveData.value = !downloadLiveData.value!!
        downloadService?.cancelAllNotifications()
    }





    /**
     * 等待暂停下载
     */
    fun dispatchPendingDownload(packageName: String) {
        // Bound: the package is resumed and claims the slot. Unbound: mode 3 makes the connection
        // callback resume it.
        if (downloadService != null) {
            currentPackage = packageName
            downloadService?.resumeDownload(packageName)
        } else {
            startMode = 3
            pendingPackage = packageName
            bindDownloadService()
        }
    }

    /**
     * 停止全部下载
     */
    fun stopAllDownloads() {
        // Cancels the task behind each listed entry; the list and currentPackage are left as they
        // are.
        val downloadIterator = downloadInfoList.iterator()
        while (downloadIterator.hasNext()) {
            val downloadInfo = downloadIterator.next()
            val downloadTask = downloadManager.getTask(downloadInfo.packageName)
            if (downloadTask != null) {
                downloadManager.cancelTask(downloadTask)
            }
        }
        infoLiveData.value = !infoLiveData.value!!

    }

    /**
     * 移除下载版本
     */
    fun removeDownload(packageName: String , deleteFile: Boolean) {
        // Only the first matching entry is removed, together with its task and its database rows;
        // deleteFile is passed on to deleteTask.
        val downloadIterator = downloadInfoList.iterator()
        while (downloadIterator.hasNext()) {
            val downloadInfo = downloadIterator.next()
            if (packageName == downloadInfo.packageName) {
                val task = downloadManager.getTask(packageName)
                if (task != null){
                    downloadManager.deleteTask(task, deleteFile)
                }
                GlobalScope.launch {

                    FastKittyDatabase.database.downloadDao().deleteByPackageName(packageName)
                }
                downloadIterator.remove()
                break
            }
        }
        // This runs even when the package was not in the list.
        if (packageName == currentPackage) {
            currentPackage = ""
            startNextDownload()
        }
        downloadLiveData.value = !downloadLiveData.value!!
        // Once removal leaves nothing in state 4, the queue is un-paused unless the upgrade flag
        // is set.
        autoResumeIfIdle()
        downloadService?.cancelNotification(packageName)
        infoLiveData.value = !infoLiveData.value!!

    }

    /**
     * 绑定下载服务
     */
    fun bindDownloadService() {
        // A new ServiceConnection is created for each call.
        val intent = Intent(VPNApplication.context, GameDownloadService::class.java)
        // BIND_AUTO_CREATE makes binding also start the service. The pending
        // action runs once the connection arrives, not on return from bindService.
        VPNApplication.context.bindService(intent, object : ServiceConnection{
            // A binder of another type becomes null through as?, and the null check below then
            // drops the pending action.
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                setDownloadService(service as? GameDownloadService.DownloadBinder)
                // When a download is already current, the binder is stored but the pending action
                // is dropped.
                if (!TextUtils.isEmpty(currentPackage)) {
                    return
                }
                if (downloadService == null) {
                    return
                }
                // The slot is claimed for every mode, including cancel and sync.
                currentPackage = pendingPackage
                // startMode values: 0 adds, 1 cancels, 2 calls continueDownload, 3 resumes, and
                // anything else, such as 4 from resumeDownloadQueue, syncs the whole list.
                when (startMode) {
                    // If no entry matches, currentPackage keeps the pendingPackage value set
                    // above.
                    0 -> {

                        val iterator = downloadInfoList.iterator()
                        while (iterator.hasNext()) {
                            val downloadInfo = iterator.next()
                            if (downloadInfo.packageName == pendingPackage) {
                                currentPackage = downloadInfo.packageName
                                downloadInfo.isOnlyWifi = isAutoDownload()
                                downloadService?.addDownload(downloadInfo)
                                return
                            }
                        }
                    }
                    1 -> {
                        pendingPackage?.let { downloadService?.cancelDownload(it) }
                    }
                    2 -> {
                        pendingPackage?.let { downloadService?.continueDownload(it) }
                    }
                    3 -> {
                        pendingPackage?.let { downloadService?.resumeDownload(it) }
                    }
                    else -> downloadService?.syncDownloads(downloadInfoList)
                }
            }

            // No cleanup runs on disconnect.
            override fun onServiceDisconnected(className: ComponentName) {
            }

        }, Context.BIND_AUTO_CREATE)

    }

    /**
     * 设置下载服务的Binder
     */
    fun setDownloadService(binder: GameDownloadService.DownloadBinder?) {
        // Assigned from the connection callback; a null argument makes the next command bind
        // again.
        downloadService = binder
    }

    /**
     * Lets outside code set the slot directly, without the queue logic.
     */
    fun setCurrentPackage(packageName: String?) {
        currentPackage = packageName
    }
}
