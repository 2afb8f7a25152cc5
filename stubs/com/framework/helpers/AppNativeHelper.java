// Stand-in for the app framework's native helper library: the file MD5 is computed in Java, and patch merging is not available.
package com.framework.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class AppNativeHelper {

    private AppNativeHelper() {
    }

    /** Lowercase hex MD5 of the file, "" when it cannot be read. */
    public static String a(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Merges a patch into the old APK; -1: merging is not available. */
    public static int applyPatch(String oldApkPath, String patchPath, String outPath) {
        return -1;
    }
}
