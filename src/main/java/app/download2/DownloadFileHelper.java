/*
 * Prepares the target file of a download and verifies it once the download ends. createFileForTask
 * and createFile make sure the parent directory exists and size the file to the expected length,
 * trying up to three times. If every try fails, the last IOException becomes one of two runtime
 * errors, chosen by storage permission. checkFileMd5 compares the finished file with the task's
 * expected hash: on success it renames the file and updates status, and on failure it resets
 * progress and switches host.
 */
package app.download2;

import android.os.Build;
import android.text.TextUtils;

import com.framework.helpers.AppNativeHelper;

import app.device.CpuUtils;
import app.download.DownloadKeys;
import app.download.DownloadTask;
import app.download.HttpClientType;
import app.download.error.ConfigException;
import app.download.error.ParseException2;
import app.download.error2.StorageErrorHandler;
import app.download.head.HeadDownloadTask;
import app.download.log.DownloadLogger;
import app.download.redirect.UrlRedirector;
import f.f.storage.RandomFileWriter;
import app.download.util.DownloadUtils;
import app.prefs.ConfigKey;
import app.prefs.PrefsFacade;
import app.service.ServiceRegistry;
import app.util.EventTracker;
import app.util.FileUtils;
import app.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class DownloadFileHelper {
    public static void createFileForTask(long fileSize, DownloadTask downloadTask) {
        File downloadFile = new File(downloadTask.getTargetPath());
        // An existing file is only reconsidered when the error type is -1; then a file shorter
        // than the reported size is deleted, while one at least as long is kept and resized.
        if (downloadFile.exists()) {
            if (downloadTask.getErrorType() != -1) {
                return;
            }
            if (downloadFile.length() < fileSize) {
                DownloadLogger.logMessage("已存在文件大小为:{}, 当前CDN返回大小:{} , 删除文件重新下载", Long.valueOf(downloadFile.length()), Long.valueOf(fileSize));
                downloadFile.delete();
            }
        }
        DownloadLogger.logToThreadLogger("createFile.", "开始创建下载文件");
        long startCreateTime = System.currentTimeMillis();
        createFileWithRetry(fileSize, downloadFile, 3);
        DownloadLogger.logToThreadLogger("createFile.", "创建文件成功, 耗时{}ms", Long.valueOf(System.currentTimeMillis() - startCreateTime));
        // The same "download.tasks.key" extra is also cleared after a failed MD5 check in
        // checkFileMd5.
        if (((JSONArray) downloadTask.getExtra("download.tasks.key")) != null) {
            downloadTask.putExtra("download.tasks.key", null);
        }
    }

    public static void createFile(long fileSize, File downloadFile) {
        createFileWithRetry(fileSize, downloadFile, 3);
    }

    public static void ensureParentDir(File downloadFile) {
        // With no parent, the directory is cut from the absolute path at the last '/' (char code
        // 47); a path with no slash or only a leading one gives up without creating anything.
        File dir = downloadFile.getParentFile();
        if (dir == null) {
            DownloadLogger.logToThreadLogger("createFile.", "{} 的父级目录不存在, 通过路径来创建", downloadFile);
            String filePath = downloadFile.getAbsolutePath();
            int index = filePath.lastIndexOf(47);
            if (index == -1 || index == 0) {
                DownloadLogger.logToThreadLogger("createFile.", "路径不包含'/'无法创建 或者 路径非法");
                return;
            } else {
                dir = new File(filePath.substring(0, index));
            }
        }
        // mkdirs is tried first; if the directory is still missing, createDirectories walks the
        // path one level at a time.
        if (!dir.exists() || !dir.isDirectory()) {
            DownloadLogger.logToThreadLogger("createFile.", "通过mkdirs()创建目录, 结果:{}", Boolean.valueOf(dir.mkdirs()));
            if (dir.exists() && dir.isDirectory()) {
                DownloadLogger.logToThreadLogger("createFile.", "目录创建成功");
            } else {
                createDirectories(dir);
            }
        } else {
            DownloadLogger.logToThreadLogger("createFile.", "父目录已存在且合法");
        }
    }

    public static void preallocate(long fileSize, File downloadFile) throws IOException {
        RandomFileWriter raf = null;
        try {
            // On failure the writer is closed before the error is rethrown; on success it is
            // closed after the flush.
            raf = new RandomFileWriter(downloadFile);
            raf.setLength(fileSize);
            raf.flush();
        } catch (Throwable th) {
            if (raf != null) {
                raf.close();
            }
            throw th;
        }
        raf.close();
    }

    public static void createFileWithRetry(long fileSize, File downloadFile, int retryCount) {
        IOException ex;
        // A count above 3 returns without creating anything, and a count of 0 or less makes no
        // attempt and throws nothing.
        if (retryCount > 3) {
            return;
        }
        int i = 0;
        ex = null;
        while (i < retryCount) {
            try {
                ensureParentDir(downloadFile);
                // Both steps are redone on every try; success clears the saved error and leaves
                // the loop.
                preallocate(fileSize, downloadFile);
                ex = null;
                break;
            } catch (IOException e) {
                ex = e;
                // The logged attempt number starts at 0.
                DownloadLogger.logToThreadLogger("createFile.", "文件创建 第{}次, 失败 {}", Integer.valueOf(i), ex);
                i++;
            }
        }
        if (ex != null) {
            // After every try fails, permission decides the exception: ParseException2 with
            // storage permission, ConfigException without.
            if (StorageErrorHandler.hasStoragePermission()) {
                throw new ParseException2(ex);
            }
            throw new ConfigException(ex);
        }
    }

    public static void createDirectories(File dir) {
        // Ancestors are inserted at the front, so /a/b/c yields [/, /a, /a/b, /a/b/c] and
        // directories are created from the root down.
        ArrayList<File> subDirs = new ArrayList<>();
        while (dir != null) {
            subDirs.add(0, dir);
            dir = dir.getParentFile();
        }
        for (File subDir : subDirs) {
            //对子目录进行处理
            if (!subDir.isDirectory()) {
                // A regular file standing where a directory is needed is deleted so mkdir can take
                // its place.
                if (subDir.isFile()) {
                    DownloadLogger.logMessage("父目录 {} 类型为文件, 删除文件", subDir);
                    subDir.delete();
                }
                DownloadLogger.logMessage("通过mkdir()创建目录 {}, 结果: {}", subDir, Boolean.valueOf(subDir.mkdir()));
            }
        }
    }

    public static boolean checkFileMd5(HeadDownloadTask headTask) {
        // Returns false at once for a null head task or config, without touching status.
        if (headTask == null) {
            return false;
        }
        DownloadTask downloadTask = headTask.getConfig();
        if (downloadTask == null) {
            return false;
        }
        long startTime = System.currentTimeMillis();
        boolean verifySuccess = verifyMd5(headTask, downloadTask);
        DownloadLogger dl = headTask.getLogger();
        dl.appendLog("checkDownloadFileMD5 is {}, time:{}", Boolean.valueOf(verifySuccess), Long.valueOf(System.currentTimeMillis() - startTime));
        if (verifySuccess) {
            renameDownloadFile(downloadTask);
            headTask.updateStatus(4, false);
            return true;
        }
        // On failure a preference flag records the MD5 error, message and completed bytes are
        // reset, the OKHttpPiece engine is cleared and the URL moves to a random host, so the next
        // attempt starts at zero bytes on another host.
        PrefsFacade.set(DownloadKeys.DOWNLOAD_FILE_MD5_ERROR, Boolean.valueOf(true));
        headTask.updateStatus(8, true);
        downloadTask.setMessage("");
        downloadTask.setCompletedBytes(0L);
        downloadTask.putExtra("download.tasks.key", null);
        downloadTask.clearEngine(HttpClientType.OKHttpPiece);
        UrlRedirector.switchToRandomHost(downloadTask);
        dl.appendLog("md5校验失败, 切换成HTTPS域名, 下载类型改为 {}", HttpClientType.OKHttpPiece);
        return false;
    }

    public static void renameDownloadFile(DownloadTask downloadTask) {
        String name;
        //修改下载文件的文件名
        if (downloadTask.getErrorType() == 4) {
            name = downloadTask.getFileName();
        } else {
            name = downloadTask.getName();
        }
        // A cancelled task gets "-patch" added to its base name, e.g. "game" becomes "game-patch".
        if (downloadTask.isCancelled()) {
            name = name + "-patch";
        }
        String suffix = DownloadUtils.getFileSuffix(downloadTask.getSaveDir());
        String path = downloadTask.getTargetPath();
        // Renaming happens only when the error type is not -1 or the path ends with "download",
        // and the task's reset-name extra (default true) can turn it off.
        if (downloadTask.getErrorType() != -1 || path.endsWith("download")) {
            if (!downloadTask.getExtraOrDefault("download.task.reset.file.name.if.need", Boolean.valueOf(true)).booleanValue()) {
                return;
            }
            // The suffix comes from the save directory, falls back to "apk" when the URL does not
            // end with it, and error type 2 forces "jar" over both.
            if (!downloadTask.getUrl().endsWith(suffix)) {
                suffix = "apk";
            }
            if (downloadTask.getErrorType() == 2) {
                suffix = "jar";
            }
            File file = new File(path);
            String newPath = DownloadUtils.buildFileName(file.getParent(), name, suffix);
            // The stored target path changes only if the rename succeeds, so a failed rename keeps
            // the old path.
            if (FileUtils.renameFile(file.getAbsolutePath(), newPath)) {
                downloadTask.setTargetPath(newPath);
            }
        }
    }

    public static boolean verifyMd5(HeadDownloadTask headTask, DownloadTask downloadTask) {
        // Under env type 2 with the "online" or "ot" environment and kidnap kind 3, a first try
        // (url_try_count below 1) fails the check without reading the file.
        if (ServiceRegistry.getInstance().getSessionInfo().getEnvType() == 2) {
            String environment = (String) PrefsFacade.get(ConfigKey.HTTP_ENVIRONMENT);
            if (("online".equals(environment) || "ot".equals(environment)) && ((Integer) PrefsFacade.get(DownloadKeys.KIDNAP_DO_KIND)).intValue() == 3 && JsonUtils.getInt("url_try_count", downloadTask.getExtras()) < 1) {
                return false;
            }
        }
        DownloadLogger dl = headTask.getLogger();
        // The expected hash is read from getMd5. An empty value or "undefined" in any case
        // skips the check and counts as a pass.
        String md5 = downloadTask.getMd5();
        int time = 0;
        if (TextUtils.isEmpty(md5) || "undefined".equals(md5.toLowerCase())) {
            dl.appendLog("当前下载任务没有MD5, 不进行校验:" + md5, new Object[0]);
            return true;
        }
        File downloadFile = new File(downloadTask.getTargetPath());
        if (!downloadFile.exists()) {
            dl.appendLog("下载的文件被删除, 校验失败", new Object[0]);
            return false;
        }
        // Checks run in order: the Java hash, then the result of AppNativeHelper.a, then the Java
        // hash again after one second, then up to six more one-second retries. That is at most
        // seven seconds of waiting before failing.
        String javaMd5 = DownloadUtils.computeMd5(downloadFile);
        dl.appendLog("java md5 {}", javaMd5);
        if (md5.equalsIgnoreCase(javaMd5)) {
            return true;
        }
        String jniMd5 = AppNativeHelper.a(downloadFile);
        dl.appendLog("native md5 {}", jniMd5);
        if (md5.equalsIgnoreCase(jniMd5)) {
            return true;
        }
        // An empty result from AppNativeHelper.a is reported as an event before the retries.
        if (TextUtils.isEmpty(jniMd5)) {
            EventTracker.logEvent("dev_download_success_md5_JNI_empty");
        }
        sleepOneSecond();
        javaMd5 = DownloadUtils.computeMd5(downloadFile);
        dl.appendLog("等待一秒后的 java md5 {}", javaMd5);
        // A match only after the first wait is still a pass, but it is reported with CPU ABI,
        // device name and OS release.
        if (md5.equalsIgnoreCase(javaMd5)) {
            Map<String, String> params = new HashMap<>();
            params.put("cpu", CpuUtils.getCpuAbi());
            params.put("model", (String) PrefsFacade.get(ConfigKey.DEVICE_NAME));
            params.put("os_v", Build.VERSION.RELEASE);
            EventTracker.logEventParams("download_success_md5_check_not_equals2", params);
            return true;
        }
        while (true) {
            int time2 = time + 1;
            // time counts finished retries; with the check at time >= 6 the loop runs for time 0
            // through 5, six retries in total.
            if (time >= 6) {
                break;
            }
            sleepOneSecond();
            javaMd5 = DownloadUtils.computeMd5(downloadFile);
            dl.appendLog("等待一秒后的 java md:{}， time:{}", javaMd5, Integer.valueOf(time2));
            if (javaMd5.equalsIgnoreCase(md5)) {
                return true;
            }
            time = time2;
        }
        // After the last mismatch, the last computed hash is passed to reportPositionContent.
        dl.reportPositionContent(downloadTask, javaMd5, headTask);
        return false;
    }

    public static void sleepOneSecond() {
        // An interrupt ends the wait early without an exception, and the caller goes on to compute
        // the hash again.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
    }
}
