/*
 * Unchecked DownloadException signalling cancellation; like its parent, it records no stack trace
 * when created.
 */
package app.download.error;

public class CancelException extends DownloadException {
    public CancelException() {
    }

    public CancelException(String detailMessage) {
        super(detailMessage);
    }

    public CancelException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CancelException(Throwable cause) {
        super(cause);
    }
}
