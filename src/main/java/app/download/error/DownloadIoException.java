/*
 * Checked IOException for download I/O errors; it does not extend DownloadException, so it keeps
 * the usual stack trace.
 */
package app.download.error;

import java.io.IOException;

public class DownloadIoException extends IOException {
    public DownloadIoException() {
    }

    public DownloadIoException(Throwable cause) {
        super(cause);
    }

    public DownloadIoException(String detailMessage) {
        super(detailMessage);
    }

    public DownloadIoException(String message, Throwable cause) {
        super(message, cause);
    }
}
