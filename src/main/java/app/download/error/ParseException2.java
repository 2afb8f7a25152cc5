/*
 * Unchecked DownloadException subtype with the four usual constructors; like its parent, it
 * records no stack trace.
 */
package app.download.error;

public class ParseException2 extends DownloadException {
    public ParseException2() {
    }

    public ParseException2(String detailMessage) {
        super(detailMessage);
    }

    public ParseException2(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ParseException2(Throwable cause) {
        super(cause);
    }
}
