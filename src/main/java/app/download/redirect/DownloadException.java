/*
 * IOException subtype that carries an ErrorType, so download failures can travel through IO and
 * OkHttp paths; the one-argument constructor uses DEFAULT.
 */
package app.download.redirect;

import java.io.IOException;

public class DownloadException extends IOException {

    public enum ErrorType{

        DEFAULT, MD5_ERROR, REDIRECT, NOT_206

    }

    public ErrorType type;

    public DownloadException(String message) {
        this(message, ErrorType.DEFAULT);
    }

    public DownloadException(String message, ErrorType type){
        super(message);
        this.type = type;
    }

}
