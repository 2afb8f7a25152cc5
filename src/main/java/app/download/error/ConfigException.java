/*
 * Unchecked DownloadException for configuration errors; like its parent, it records no stack trace
 * when created.
 */
package app.download.error;

public class ConfigException extends DownloadException {
    public ConfigException() {
    }

    public ConfigException(String detailMessage) {
        super(detailMessage);
    }

    public ConfigException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ConfigException(Throwable cause) {
        super(cause);
    }
}
