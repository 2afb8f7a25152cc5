/*
 * Template for retry handlers: handle first asks matches whether the subclass applies, and only
 * then runs handleError with the request, its config task and its logger. applyRetry gives every
 * subclass one shared ending: re-issue the task through OkHttpDownloadRequestHelper, or stop it in
 * state 7, depending on RetryPolicy.
 */
package app.download.retry;

import app.download.DownloadTask;
import app.download2.OkHttpDownloadRequestHelper;
import app.download.retry2.RetryPolicy;
import app.download.log.DownloadLogger;

public abstract class BaseRetryHandler implements ErrorHandler {
    public abstract boolean handleError(app.download.head.DownloadTask request, DownloadTask task, DownloadLogger logger, Throwable throwable);

    public abstract boolean matches(Throwable throwable, String stackTrace);

    @Override
    public boolean handle(app.download.head.DownloadTask request, Throwable throwable, String stackTrace) {
        // A false result lets RetryHandlers offer the same error to the next handler in its list.
        if (!this.matches(throwable, stackTrace)) {
            return false;
        }
        DownloadLogger downloadLogger = request.getLogger();
        return this.handleError(request, request.getConfig(), downloadLogger, throwable);
    }

    // Restarts the task while the retry policy allows it, otherwise moves it to state 7
    public void applyRetry(DownloadTask task) {
        if (RetryPolicy.INSTANCE.shouldRetry(task)) {
            // Both branches cancel the task first, so the current attempt is stopped before it is
            // re-requested or given its final state.
            task.cancel();
            OkHttpDownloadRequestHelper.INSTANCE.request(task);
        } else {
            task.cancel();
            task.applyState(7);
        }
    }
}
