/*
 * Base unchecked exception for download errors. fillInStackTrace returns the exception itself,
 * which skips stack capture, so instances are cheap to create but show no frames.
 */
package app.download.error;

public class DownloadException extends RuntimeException {
    public DownloadException() {
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }

    public DownloadException(String s) {
        super(s);
    }

    public DownloadException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DownloadException(Throwable cause) {
        super(cause);
    }
}
