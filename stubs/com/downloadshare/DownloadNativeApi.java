// Stand-in for the P2P share plugin's native API (a .so loaded at run time); no plugin exists here, so every call reports failure.
package com.downloadshare;

import app.download.request.DownloadRequestWrapper;

public final class DownloadNativeApi {

    private DownloadNativeApi() {
    }

    /** Checks that the native library is loaded; nothing to check in the stand-in. */
    public static void test() {
    }

    /** Initialises the engine with its data directory; -1: no engine. */
    public static int downloadInit(String dataPath) {
        return -1;
    }

    /** Starts a transfer and returns the path of the file it writes; null: not started. */
    public static String beginDownload(DownloadRequestWrapper request) {
        return null;
    }

    public static int pauseDownload(DownloadRequestWrapper request) {
        return -1;
    }

    public static int cancelDownload(DownloadRequestWrapper request) {
        return -1;
    }

    public static int destroyDownload() {
        return -1;
    }
}
