package app.download.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.download.DownloadTask;
import app.download.TaskDatabase;
import app.storage.StorageHelper;
import app.storage.StorageInfo;
import app.util.AppContext;
import app.util.FileUtils;

/**
 * Helpers of the download engine: hashes, file names, storage facts and task resets.
 */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    // ---- MD5 ----

    /**
     * Lowercase hex MD5 of a file, "" when it cannot be read.
     */
    public static String computeMd5(File file) {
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
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    public static String md5(File file) {
        return computeMd5(file);
    }

    public static String fileMd5(File file) {
        return computeMd5(file);
    }

    public static String getFileMd5(File file) {
        return computeMd5(file);
    }

    /**
     * Lowercase hex MD5 of bytes, "" for null.
     */
    public static String md5(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static String md5Hex(byte[] bytes) {
        return md5(bytes);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    // ---- streams and errors ----

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String throwableToString(Throwable throwable) {
        return throwable == null ? "" : Log.getStackTraceString(throwable);
    }

    /**
     * Base64 of the UTF-8 text, on one line, for log uploads.
     */
    public static String encodeLogContent(String content) {
        if (content == null) {
            return "";
        }
        return Base64.encodeToString(content.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    // ---- storage ----

    /**
     * One line per storage the app can write to: its path, free and total bytes.
     */
    public static String getStorageInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            for (StorageInfo info : StorageHelper.getStorageList()) {
                sb.append(describe(info.toString(), null)).append('\n');
            }
        } catch (Throwable e) {
            sb.append(e.getMessage()).append('\n');
        }
        sb.append(describe("external", Environment.getExternalStorageDirectory()));
        return sb.toString();
    }

    private static String describe(String label, File dir) {
        if (dir == null) {
            return label;
        }
        try {
            StatFs stat = new StatFs(dir.getAbsolutePath());
            return label + " " + dir.getAbsolutePath() + " free:" + stat.getAvailableBytes() + " total:" + stat.getTotalBytes();
        } catch (Throwable e) {
            return label + " " + dir.getAbsolutePath() + " " + e.getMessage();
        }
    }

    /**
     * The app-specific OBB directories of another package: this app's OBB directories with its
     * package name replaced by packageName. Null when there are none.
     */
    public static File[] getContextObbDirs(String packageName) {
        Context context = AppContext.getContext();
        File[] ownDirs = context.getObbDirs();
        if (ownDirs == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        File[] dirs = new File[ownDirs.length];
        for (int i = 0; i < ownDirs.length; i++) {
            File own = ownDirs[i];
            if (own == null) {
                continue;
            }
            File dir = new File(own.getParentFile(), packageName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            dirs[i] = dir;
        }
        return dirs;
    }

    // ---- names ----

    /**
     * The file extension registered for a MIME type, "" when unknown.
     */
    public static String getExtension(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext == null ? "" : ext;
    }

    public static String getSuffix(String mimeType) {
        return getExtension(mimeType);
    }

    public static String getFileSuffix(String mimeType) {
        return getExtension(mimeType);
    }

    /**
     * The temporary file of a download: dir/&lt;etag or time&gt;.&lt;suffix&gt;.
     */
    public static String buildFilePath(String dir, String etag, String suffix) {
        String name = TextUtils.isEmpty(etag) ? String.valueOf(System.currentTimeMillis()) : etag;
        return new File(dir, name + "." + suffix).getAbsolutePath();
    }

    /**
     * dir/name.suffix.
     */
    public static String buildFileName(String dir, String name, String suffix) {
        return new File(dir, TextUtils.isEmpty(suffix) ? name : name + "." + suffix).getAbsolutePath();
    }

    /**
     * dir/name.suffix, or dir/name-&lt;time&gt;.suffix when that file already exists.
     */
    public static String buildOutputPath(String dir, String name, String suffix) {
        String path = buildFileName(dir, name, suffix);
        if (new File(path).exists()) {
            path = buildFileName(dir, name + "-" + System.currentTimeMillis(), suffix);
        }
        return path;
    }

    // ---- tasks ----

    /**
     * Starts the task over: no bytes, no etag and no saved pieces.
     */
    public static void resetTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        task.setCompletedBytes(0L);
        task.setMessage("");
        task.putExtra("download.tasks.key", null, false);
    }

    /**
     * Ends a task that cannot go on: it is marked failed (state 7) and saved.
     */
    public static void finishTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        task.setState(7, true);
        TaskDatabase.updateTask(task);
    }

    /**
     * Removes what a cancelled task left on disk: the target file and its TR file.
     */
    public static void cleanup(DownloadTask task) {
        if (task == null) {
            return;
        }
        FileUtils.deleteByPath(task.getTargetPath());
        FileUtils.deleteByPath((String) task.getExtra("download.task.ar.file.path"));
    }
}
