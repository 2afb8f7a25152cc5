package app.download.retry;

import app.download.engine.request.DownloadRequest;

public interface ErrorHandler {
    boolean handle(DownloadRequest request, Throwable throwable, String stackTrace);
}
