/*
 * Bound service that hands game downloads to the shared DownloadManager and turns task events into
 * one notification per package. Binder calls from clients add, resume, restart or sync tasks. Each
 * of these attaches the single downloadChangedListener, which routes status changes to
 * handleDownloadStatus and throttled progress events to showNotification. Notification ids are
 * kept per package in downloadNotification; the install PendingIntent also reuses them as request
 * codes. On destroy, every package that was ever notified has its task passed to restartTask.
 */
package com.velnelin.fastkitty.service

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import app.download.DownloadManager
import app.download.DownloadTask
import app.download.ObbFileSet
import app.download.TaskEvent
import app.download.TaskEventListener
import app.download3.GameDownloadInfo
import app.accelerate.DownloadManager as DownloadRecorder
import app.netutil.NetworkUtils
import app.netutil.StringUtils
import app.util.JsonUtils
import com.velnelin.fastkitty.R
import common.log.ErrorLogger
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException

/**
 * 下载服务
 */
class GameDownloadService : Service() {

    /**
     * Ids are handed out in order of first notification: the first package gets 2, the next 3, and
     * so on.
     */
    private var nextNotificationId = 2
    /**
     * Shared by all tasks, so a progress event from any task within 500 ms of the last shown one
     * is dropped.
     */
    private var lastNotifyTime = 0L

    private lateinit var downloadManager: DownloadManager
    /**
     * Entries are never removed, so a package keeps the same id for the life of the service.
     */
    private lateinit var downloadNotification: HashMap<String, Int>
    private lateinit var notificationManager: NotificationManager
    private lateinit var downloadChangedListener: TaskEventListener

    override fun onBind(intent: Intent?): IBinder = DownloadBinder()

    inner class DownloadBinder : Binder() {
        fun addDownload(downloadInfo: GameDownloadInfo) = startDownload(downloadInfo)

        // Does nothing if the manager has no task for the package; otherwise the existing task is
        // passed back to addTask.
        fun resumeDownload(packageName: String) {
            downloadManager.getTask(packageName)?.let {
                it.addListener(downloadChangedListener)
                downloadManager.addTask(it)
            }
        }

        fun continueDownload(packageName: String) {
            downloadManager.getTask(packageName)?.let {
                it.addListener(downloadChangedListener)
                downloadManager.resumeTask(it)
            }
        }

        fun cancelDownload(packageName: String) {
            downloadManager.getTask(packageName)?.let {
                it.addListener(downloadChangedListener)
                downloadManager.restartTask(it)
            }
        }

        // Tasks in states 4 or 17, which handleDownloadStatus shows as finished, are left alone.
        // Example: a task in state 1 on mobile data gets its notification refreshed and is then
        // passed to restartTask.
        fun syncDownloads(downloads: ArrayList<GameDownloadInfo>) {
            // Iterates a copy, so changes to the caller's list during the loop do not affect it.
            for (download in downloads.toList()) {
                val task = downloadManager.getTask(download.packageName) ?: continue
                if (task.state == 4 || task.state == 17) {
                    continue
                }
                task.addListener(downloadChangedListener)
                if (!download.isWait) {
                    handleDownloadStatus(task)
                }
                // These are the same states that handleDownloadStatus itself restarts.
                if (task.state == 21 || task.state == 12) {
                    downloadManager.restartTask(task)
                } else if (!NetworkUtils.instance.isWifiConnected()) {
                    downloadManager.restartTask(task)
                }
            }
        }

        // Cancels the notifications but keeps the id map, so later notifications for a package
        // reuse its old id.
        fun cancelAllNotifications() {
            for (p in downloadNotification.keys) {
                downloadNotification[p]?.let { notificationManager.cancel(it) }
            }
        }

        fun cancelNotification(packageName: String) {
            downloadNotification[packageName]?.let {
                notificationManager.cancel(it)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The isInitialized guards keep existing fields if onCreate runs more than once on this
        // instance.
        if (!this::downloadManager.isInitialized) downloadManager = DownloadManager.getInstance()
        if (!this::downloadNotification.isInitialized) downloadNotification = HashMap()
        if (!this::notificationManager.isInitialized) {
            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        if (!this::downloadChangedListener.isInitialized) {
            downloadChangedListener = TaskEventListener { eventCode, model ->
                when (eventCode) {
                    TaskEvent.Status -> handleDownloadStatus(model)
                    TaskEvent.Progess -> {
                        // Example: if the last notification was at t=700, an event at 1300 is
                        // shown, while one at 1100 is dropped.
                        if (System.currentTimeMillis() - lastNotifyTime > 500) {
                            lastNotifyTime = System.currentTimeMillis()
                            val status = getString(
                                R.string.download_notification_download_status_downloading,
                                StringUtils.ellipsize(model.name), (model.progressTenths / 10).toString(), "%"
                            )
                            showNotification(model, status, Notification.PRIORITY_HIGH, model.progressTenths / 10)
                            DownloadRecorder.onDownloadStatusChanged(model)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        for (p in downloadNotification.keys) {
            downloadManager.getTask(p)?.let { downloadManager.restartTask(it) }
        }
    }

    /**
     * Maps a task state to notification text and priority. Waiting uses 0, which
     * setNotificationPriority skips; finished uses -2, failed uses -1. States 12 and 21 post no
     * notification and restart the task instead, and unlisted states do nothing.
     */
    private fun handleDownloadStatus(task: DownloadTask) {
        val status: String
        when (task.state) {
            1 -> {
                status = getString(
                    R.string.download_notification_download_status_downloading,
                    StringUtils.ellipsize(task.name), (task.progressTenths / 10).toString(), "%"
                )
                showNotification(task, status, Notification.PRIORITY_HIGH, task.progressTenths / 10)
                DownloadRecorder.onDownloadStatusChanged(task)
            }
            2, 3 -> {
                status = getString(
                    R.string.download_notification_download_status_wait, StringUtils.ellipsize(
                        task.name
                    )
                )
                showNotification(task, status, 0, task.progressTenths / 10)
                DownloadRecorder.onDownloadStatusChanged(task)
            }
            4, 17 -> {
                status = getString(
                    R.string.download_notification_download_status_finish, StringUtils.ellipsize(
                        task.name
                    )
                )
                // A null progress with keepNotification gives a tap-to-install notification that
                // cancels itself when tapped.
                showNotification(task, status, -2, null, true)
                DownloadRecorder.clearCurrentDownload()
            }
            7, 8, 23 -> {
                status = getString(
                    R.string.download_notification_download_status_failed, StringUtils.ellipsize(
                        task.name
                    )
                )
                showNotification(task, status, -1, task.progressTenths / 10)
                DownloadRecorder.cancelDownload(task.packageName)
            }
            12, 21 -> {
                downloadManager.restartTask(task)
            }
            else -> {
            }
        }
    }

    /**
     * Builds a new task from the download info and enqueues it. Example: a 100 MB APK with two 50
     * MB OBB files gives totalBytes of 200 MB. The OBB entries are stored as JSON under the task
     * extra.
     */
    @SuppressLint("StringFormatInvalid")
    private fun startDownload(downloadInfo: GameDownloadInfo) {
        // Shadows the field, but both come from the same getInstance call.
        val downloadManager = DownloadManager.getInstance()
        val task = DownloadTask()
        task.name = downloadInfo.appName
        task.url = downloadInfo.apkUrl
        task.errorType = 1
        task.autoInstall = true
        task.packageName = downloadInfo.packageName
        task.fileName = downloadInfo.packageName
        task.wifiOnly = downloadInfo.isOnlyWifi
        task.md5 = downloadInfo.apkMd5
        task.putExtra("download.task.check.kidnap", false)
        var totalSize = downloadInfo.size
        val obbList = downloadInfo.obbList
        // With no OBB list, no OBB extra is set and totalBytes is the APK size alone.
        if (obbList != null) {
            val obbs = ObbFileSet()
            for (obb in obbList) {
                val json = JSONObject()
                JsonUtils.putValue("url", obb.url, json)
                JsonUtils.putValue("md5_file", obb.md5_file, json)
                JsonUtils.putValue("size", obb.size, json)
                obbs.mObbList.add(obbs.ObbFile(json))
                totalSize += obb.size
            }
            task.putExtra("download.ppk.json.key", obbs.getObbJson())
        }
        task.totalBytes = totalSize
        task.addListener(downloadChangedListener)
        downloadManager.addTask(task)
    }

    /**
     * Assigns an id on the first call for a package, then rebuilds the whole notification each
     * time. With a progress value, it shows a bar out of 100 that opens the download page. With no
     * progress, or with keepNotification, it shows the install text and install intent instead.
     */
    private fun showNotification(
        task: DownloadTask,
        status: String,
        priority: Int,
        progress: Int?,
        keepNotification: Boolean = false
    ) {
        if (!downloadNotification.containsKey(task.packageName)) {
            downloadNotification[task.packageName] = nextNotificationId
            nextNotificationId++
        }
        val mBuilder = Notification.Builder(this)
        mBuilder.setContentTitle(status)
        mBuilder.setOnlyAlertOnce(true)
        mBuilder.setOngoing(true)
        mBuilder.setWhen(System.currentTimeMillis())
        if (progress == null || keepNotification) {
            mBuilder.setContentText(getString(R.string.download_notification_click_install))
            mBuilder.setContentIntent(createInstallPendingIntent(task.packageName))
        } else {
            mBuilder.setProgress(100, progress, false)
            mBuilder.setContentIntent(createDownloadPageIntent())
        }
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
        // setPriority is called through reflection, and only on Jelly Bean and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setNotificationPriority(priority, mBuilder)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory(Notification.CATEGORY_SERVICE)
            mBuilder.setLocalOnly(true)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val id = "download"
            // The channel is created only once. On O and later its importance, not the builder
            // priority, decides how intrusive the notification is.
            if (notificationManager.getNotificationChannel(id) == null) {
                val name = "download_status_change"
                val importance = NotificationManager.IMPORTANCE_LOW
                val mChannel = NotificationChannel(id, name, importance)
                notificationManager.createNotificationChannel(mChannel)
            }
            mBuilder.setChannelId(id)
        }

        val notification = mBuilder.build()
        if (progress == null || keepNotification) {
            // Only install-type notifications cancel on tap; progress ones stay, since setOngoing
            // is set for all.
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        }
        // Always present here, because the id was assigned at the top of this method.
        downloadNotification[task.packageName]?.let {
            notificationManager.notify(it, notification)
        }
    }

    /**
     * A priority of 0 leaves the builder's default. Reflection failures are logged, and the
     * notification is still built without a priority.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun setNotificationPriority(priority: Int, notification: Notification.Builder) {
        if (priority != 0) {
            try {
                val priorityValue = notification.javaClass.getMethod(
                    "setPriority",
                    Int::class.javaPrimitiveType
                )
                priorityValue.invoke(notification, priority)
                notification.javaClass.getMethod(
                    "setUsesChronometer",
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                ErrorLogger.log(e)
            } catch (e: IllegalArgumentException) {
                ErrorLogger.log(e)
            } catch (e: InvocationTargetException) {
                ErrorLogger.log(e)
            } catch (e: IllegalAccessException) {
                ErrorLogger.log(e)
            }
        }
    }

    private fun createDownloadPageIntent(): PendingIntent? {
        val intent = Intent()
        // An explicit component is built from the app's own package name plus a relative class
        // path.
        intent.component = ComponentName(this, packageName + ".ui.download.DownloadManagerActivity")
        return PendingIntent.getActivity(this, 0, intent, 0)
    }

    private fun createInstallPendingIntent(packageName: String): PendingIntent? {
        val intent = Intent()
        intent.component = ComponentName(
            this,
            this.packageName + ".broadcast.AppInstallBroadcastReceiver"
        )
        intent.putExtra("packageName", packageName)
        // Using the notification id as the request code gives each package its own PendingIntent,
        // so FLAG_UPDATE_CURRENT cannot overwrite another package's extra. The fallback 1 never
        // clashes, since assigned ids start at 2.
        return PendingIntent.getBroadcast(
            this,
            downloadNotification[packageName] ?: 1,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
