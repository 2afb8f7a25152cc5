/*
 * Gates a running download on network conditions, polling in a loop until the head task is
 * cancelled or the network lets the download go on. handleNetworkWait waits out periods without a
 * connection. It stops the head task when only mobile data is available for a wifi-only task.
 * handleNetworkRestore waits for a connection, then cancels and re-requests the download.
 */
package app.download2;

import android.os.SystemClock;

import app.download.DownloadKeys;
import app.download.DownloadTask;
import app.download.log.DownloadLogger;
import app.network.NetworkUtils;
import app.prefs.PrefsFacade;

public class DownloadStateHandler {
    public static void handleNetworkWait(app.download.head.DownloadTask headTask) {
        if (headTask == null) {
            return;
        }
        DownloadTask downloadTask = headTask.getConfig();
        if (downloadTask == null) {
            return;
        }
        // While disconnected, the task is put in state 12 and the network is checked again every
        // two seconds.
        while (!headTask.isCancelled()) {
            if (!NetworkUtils.getNetworkState().isConnected()) {
                downloadTask.applyState(12);
                SystemClock.sleep(2000);
            } else if (downloadTask.getPercent() != 1 && !NetworkUtils.getNetworkState().isWifiConnected() && ((Boolean) PrefsFacade.get(DownloadKeys.IS_WIFI_DOWNLOAD)).booleanValue() && downloadTask.isWifiOnly()) {
                Object pauseExtra = downloadTask.getExtra("wait_wifi_state");
                // A missing wait_wifi_state extra counts as 0, which pauses the task and sets
                // resume_download to 1 instead of waiting for wifi.
                int pauseTask = pauseExtra != null ? ((Integer) pauseExtra).intValue() : 0;
                DownloadLogger logger = headTask.getLogger();
                if (pauseTask == 1) {
                    if (logger != null) {
                        logger.appendLog("当前为移动网络, WAIT_WIFI_KEY 为1, 进入等待等待WIFI状态", new Object[0]);
                    }
                    downloadTask.setState(21, true);
                } else {
                    if (logger != null) {
                        logger.appendLog("当前为移动网络, WAIT_WIFI_KEY 为0, 进入暂停状态", new Object[0]);
                    }
                    downloadTask.applyState(3);
                    downloadTask.putExtra("resume_download", Integer.valueOf(1));
                }
                // Both branches cancel the head task, so the caller must not keep downloading
                // after this returns.
                headTask.cancel();
                return;
            } else {
                return;
            }
        }
    }

    public static void handleNetworkRestore(app.download.head.DownloadTask headTask) {
        if (headTask == null) {
            return;
        }
        DownloadTask downloadTask = headTask.getConfig();
        if (downloadTask == null) {
            return;
        }
        while (!headTask.isCancelled()) {
            // Polls every three seconds; once NetworkChecker reports HasNet, the task is
            // cancelled, set to state 1 and passed back to OkHttpDownloadRequestHelper as a new
            // request.
            if (NetworkChecker.checkNetwork(downloadTask) != NetworkState.HasNet) {
                downloadTask.applyState(12);
                SystemClock.sleep(3000);
            } else {
                DownloadLogger.logMessage("网络重新连接, 取消当前任务，重新添加到下载队列末尾");
                downloadTask.cancel();
                downloadTask.applyState(1);
                OkHttpDownloadRequestHelper.INSTANCE.request(downloadTask);
                return;
            }
        }
    }
}
