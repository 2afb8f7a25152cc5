/*
 * Contract for a single error handler: return true when it has taken charge of the error.
 */
package app.download.retry;

import app.download.head.DownloadTask;

public interface ErrorHandler {
    boolean handle(DownloadTask request, Throwable throwable, String stackTrace);
}
