/*
 * Unchecked DownloadException for installation errors; like its parent, it records no stack trace
 * when created.
 */
package app.download.error;

public class InstallException extends DownloadException {
    public InstallException() {
    }

    public InstallException(String detailMessage) {
        super(detailMessage);
    }

    public InstallException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InstallException(Throwable cause) {
        super(cause);
    }
}
