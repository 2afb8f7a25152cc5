/*
 * Handles DownloadException failures by moving the task to a random host and retrying it. An MD5
 * error is first checked by Md5Checker; if that check passes, the error counts as handled and the
 * task is not retried. Every other case records that the hijack was handled and goes through
 * applyRetry, so handleError returns true on every path.
 */
package app.download.retry;

import app.download.DownloadTask;
import app.download.redirect.DownloadException;
import app.download.redirect.Md5Checker;
import app.download.redirect.UrlRedirector;
import app.download.log.DownloadLogger;

public class HijackHandler
extends BaseRetryHandler {
    @Override
    public boolean matches(Throwable throwable, String stackTrace) {
        if (throwable instanceof DownloadException) {
            return true;
        }
        return false;
    }

    @Override
    public boolean handleError(app.download.head.DownloadTask request, DownloadTask task, DownloadLogger logger, Throwable throwable) {
        // The cast holds because matches accepts only DownloadException.
        if (((DownloadException)throwable).type == DownloadException.ErrorType.MD5_ERROR && Md5Checker.INSTANCE.verifyMd5(request)) {
            return true;
        }
        // The flag is read but its value is not used
        task.getExtraOrDefault("download.task.had.kidnap.handled", false).booleanValue();
        logger.appendLog("\u4e0b\u8f7d\u88ab\u52ab\u6301, \u5207\u6362\u5230Https\u57df\u540d", new Object[0]);
        UrlRedirector.switchToRandomHost(task);
        task.putExtra("download.task.had.kidnap.handled", true);
        this.applyRetry(task);
        return true;
    }
}
