/*
 * Unchecked DownloadException for storage errors; like its parent, it records no stack trace when
 * created.
 */
package app.download.error;

public class StorageException extends DownloadException {
    public StorageException() {
    }

    public StorageException(String detailMessage) {
        super(detailMessage);
    }

    public StorageException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public StorageException(Throwable cause) {
        super(cause);
    }
}
