// Stand-in for the app framework's native helper library: the file MD5 is computed in Java (DownloadUtils), and patch merging is not available.
package com.framework.helpers;

import app.download.util.DownloadUtils;

import java.io.File;

public final class AppNativeHelper {

    private AppNativeHelper() {
    }

    /** Lowercase hex MD5 of the file, "" when it cannot be read. */
    public static String a(File file) {
        return DownloadUtils.computeMd5(file);
    }

    /** Merges a patch into the old APK; -1: merging is not available. */
    public static int applyPatch(String oldApkPath, String patchPath, String outPath) {
        return -1;
    }
}
