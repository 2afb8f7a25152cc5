/*
 * Unchecked DownloadException for server errors; like its parent, it records no stack trace when
 * created.
 */
package app.download.error;

public class ServerException extends DownloadException {
    public ServerException() {
    }

    public ServerException(String detailMessage) {
        super(detailMessage);
    }

    public ServerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ServerException(Throwable cause) {
        super(cause);
    }
}
