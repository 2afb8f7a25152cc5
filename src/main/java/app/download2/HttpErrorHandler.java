/*
 * Reacts to error HTTP responses of a download by resetting or redirecting the task, then aborting
 * the current request with an exception. Methods marked with Lombok's @SneakyThrows throw checked
 * exceptions without declaring them. Callers therefore see the abort as an undeclared throw that
 * unwinds the current download work.
 */
package app.download2;

import app.download.DownloadManager;
import app.download.DownloadTask;
import app.download.StatusListener;
import app.download.dns2.DnsHostSwitcher;
import app.download.head.HeadDownloadTask;
import app.download.log.DownloadLogger;
import app.download.redirect.DownloadException;
import app.download.redirect.UrlRedirector;

import java.io.IOException;

import okhttp3.Response;
import lombok.SneakyThrows;

public class HttpErrorHandler {
    @SneakyThrows
    public static void handle412(DownloadTask downloadTask, DownloadLogger dl) {
        if (downloadTask == null) {
            return;
        }
        // The message is cleared and the task is cancelled and re-requested before the
        // IOException, so the retry is already queued when this call aborts.
        downloadTask.setMessage("");
        dl.appendLog("服务端返回412, 清空etag, 删除下载文件 {}, 取消下载. 重新添加到下载队列", Boolean.valueOf(downloadTask.isFileComplete()));
        downloadTask.cancel();
        OkHttpDownloadRequestHelper.INSTANCE.request(downloadTask);
        throw new IOException("http code 412");
    }

    @SneakyThrows
    public static void handleHttpCode(int responseCode, DownloadTask downloadTask) {
        if (downloadTask != null) {
            // The host is switched before throwing, so the next attempt goes to another host; a
            // null task returns without throwing.
            UrlRedirector.switchToRandomHost(downloadTask);
            throw new IOException("http code " + responseCode);
        }
    }

    public static void handleErrCode(Response response, DownloadTask downloadTask) {
        if (response != null && downloadTask != null) {
            String errCode = response.header("Err-Code");
            // Only Err-Code values "9" and "10" are handled: the status listener gets 407, or
            // without a listener the task goes to state 20.
            if ("10".equals(errCode) || "9".equals(errCode)) {
                StatusListener listener = DownloadManager.getInstance().getStatusListener();
                if (listener != null) {
                    listener.onStatusChanged(407, downloadTask);
                } else {
                    downloadTask.applyState(20);
                }
            }
        }
    }

    @SneakyThrows
    public static void handleHostError(DownloadTask downloadTask, int responseCode, HeadDownloadTask headTask) {
        if (downloadTask == null) {
            return;
        }
        // Nothing is thrown unless DnsHostSwitcher decides to switch; the head's queued calls are
        // cancelled before the DownloadException is thrown.
        if (!DnsHostSwitcher.shouldSwitchHost(downloadTask)) {
            return;
        }
        if (headTask != null) {
            headTask.cancelQueuedCalls();
        }
        throw new DownloadException("http code " + responseCode);
    }
}
