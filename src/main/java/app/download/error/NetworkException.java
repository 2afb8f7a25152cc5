/*
 * Unchecked DownloadException for network errors; like its parent, it records no stack trace when
 * created.
 */
package app.download.error;

public class NetworkException extends DownloadException {
    public NetworkException() {
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
