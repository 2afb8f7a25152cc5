/*
 * Tracks installs the app starts and later checks what actually got installed, persisting records
 * as JSON strings in preferences and keeping the latest 100 on load. onInstallDetected adds or
 * replaces a type -1 record. onInstallFinished, or any activity resume while pendingInstall is
 * set, walks the matching type -1 records and asks tryInstall two things: whether the package was
 * upgraded in place (handleInstalled checks version and MD5), or whether a sibling package sharing
 * the prefix before ".m4399" was installed instead (handleCoopPackage). Both entry points leave
 * the main thread and lock this instance around the shared installRecords list.
 */
package app.download.install;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.packages.PackageUtils;
import app.prefs.PrefsFacade;
import app.util.AppContext;
import app.util.EventTracker;
import app.util.ThreadUtils;
import app.download.DownloadKeys;
import app.download.DownloadTask;
import app.download.log.DownloadLogger;
import app.download.plugin.callback.ActivityCallbacks;
import app.download.util.DownloadUtils;

import common.log.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * <p>
 * Desc: 安装记录管理
 * <p>
 */
public class InstallRecordManager {

    /**
     * When the lower-cased Build.MODEL contains a key, its value is appended to a base prefix to
     * form a package name that findInstalledPackage looks up directly.
     */
    public static HashMap<String, String> vendorPackageNames = new HashMap<>();

    static {
        vendorPackageNames.put("xiaomi", "mi");
        vendorPackageNames.put("vivo", "vivo");
        vendorPackageNames.put("oppo", "nearme.gamecenter");
    }

    /**
     * Set when an install is detected and cleared when one finishes or an activity resumes;
     * volatile because both the main thread and background threads read and write it.
     */
    public volatile boolean pendingInstall;

    /**
     * Returns the prefix up to and including the dot before a trailing ".m4399", e.g.
     * "com.game.m4399" gives "com.game."; any other name gives null, and a null name throws.
     */
    public static String getBasePackage(final String packageName) {
        final String flag = ".m4399";
        final int i = packageName.lastIndexOf(flag);
        if (i != -1 && packageName.endsWith(flag)) {
            return packageName.substring(0, i + 1);
        }
        return null;
    }

    /**
     * Holder idiom: the instance, and with it the lifecycle registration, is created on the first
     * call.
     */
    public static InstallRecordManager getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public final static InstallRecordManager instance = new InstallRecordManager();
    }

    public List<InstallRecord> getInstallRecords() {
        // Loaded from preferences once and then kept in memory; all later reads and writes go
        // through this same list.
        if (installRecords == null) {
            installRecords = loadInstallRecords();
            // 只保留最近的 100 条记录
            while (installRecords.size() > 100) {
                // Removing index 0 drops the oldest entries, since new records are appended at the
                // end; trimming only happens at load time.
                installRecords.remove(0);
            }
        }
        return installRecords;
    }

    public List<InstallRecord> loadInstallRecords() {
        // Unchecked cast of the stored value; empty strings and entries that parseFields rejects
        // are dropped silently.
        final List<String> installRecords = (List<String>) PrefsFacade.get(DownloadKeys.DOWNLOAD_INSTALL_RECORD);
        if (installRecords == null) {
            return new ArrayList<>();
        }

        List<InstallRecord> records = new ArrayList<>(installRecords.size());
        for (String text : installRecords) {
            if (!TextUtils.isEmpty(text)) {
                InstallRecord record = new InstallRecord();
                if (record.parseFields(text)) {
                    records.add(record);
                }
            }
        }

        return records;
    }


    public InstallRecordManager() {
        // Any activity resume while pendingInstall is set triggers one check of every type -1
        // record; clearing the flag first keeps later resumes from repeating it.
        AppContext.get().registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (pendingInstall) {
                    pendingInstall = false;
                    markInstallFinished();
                }
            }
        });
    }

    public static void showInterceptToast(final String message) {
        // Controlled by a preference; the toast is posted to the main thread because Toast has to
        // be shown from a looper thread.
        if (!(Boolean) PrefsFacade.get(DownloadKeys.SHOW_TOAST_WHEN_INSTALL_INTERCEPTED)) {
            return;
        }

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.get(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public List<InstallRecord> installRecords;

    /**
     * Writes the whole list as one preference value, not just the changed records; a null list
     * leaves the stored value as it is.
     */
    public void saveInstallRecords(List<InstallRecord> records) {
        if (records == null) {
            return;
        }
        List<String> textList = new ArrayList<>();
        for (InstallRecord record : records) {
            textList.add(record.toJsonText());
        }
        AppLogger.info("更新本地发起安装记录 %s", textList);
        PrefsFacade.set(DownloadKeys.DOWNLOAD_INSTALL_RECORD, textList);
    }

    public void onInstallDetected(final DownloadTask task) {
        if (task == null) {
            return;
        }
        // The task's file name serves as the package name of the install.
        final String packageName = task.getFileName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Set before the thread hop, so a resume arriving in between still finds the install
        // pending.
        pendingInstall = true;
        // On the main thread, the method re-posts itself to a background thread and returns,
        // keeping preference reads and writes off the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    onInstallDetected(task);
                }
            });
            return;
        }

        // Locking this serializes the work with onInstallFinished, since both change the shared
        // installRecords list.
        synchronized (this) {
            try {
                AppLogger.info("监听到应用安装, 包名：%s，路径：%s", packageName, task.getTargetPath());
                List<InstallRecord> records = getInstallRecords();
                for (int i = 0; i < records.size(); i++) {
                    InstallRecord record = records.get(i);
                    // Only a type -1 record for the same package is replaced, so repeated installs
                    // before a check leave a single such record; otherwise a new record is
                    // appended.
                    if (packageName.equals(record.installingPackageName) && record.type == -1) {
                        AppLogger.info("覆盖已存在的安装记录, %s", record);
                        records.set(i, new InstallRecord(task));
                        AppLogger.info("新安装记录, %s", records.get(i));
                        saveInstallRecords(records);
                        return;
                    }
                }
                records.add(new InstallRecord(task));
                saveInstallRecords(records);
            } catch (Throwable e) {
                AppLogger.error(e);
            }
        }
    }

    public void onInstallFinished(final String packageName) {
        // Null is ignored, while "" (from markInstallFinished) matches every type -1 record
        // through matchesRecord.
        if (packageName == null) {
            return;
        }
        pendingInstall = false;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    onInstallFinished(packageName);
                }
            });
            return;
        }
        synchronized (this) {
            try {
                AppLogger.info("监听到应用安装完成, 包名：%s", packageName);
                List<InstallRecord> records = getInstallRecords();
                boolean updateRecord = false;
                for (InstallRecord record : records) {
                    // Records of other types or for other packages are skipped; several records
                    // can match, and each one is tried.
                    if (record == null || record.type != -1 || !matchesRecord(packageName, record)) {
                        // 非当前安装应用对应的记录
                        continue;
                    }
                    AppLogger.info("查找到本地安装记录 %s", record);
                    if (tryInstall(record)) {
                        updateRecord = true;
                    }
                }
                // Saved only when some record was resolved; the list holds the same record objects
                // the handlers passed to recordAfterInstall.
                if (updateRecord) {
                    saveInstallRecords(records);
                }
            } catch (Throwable e) {
                AppLogger.error(e);
            }
        }
    }


    /**
     * Collects non-system packages keyed by name, requesting signatures; an error while listing is
     * logged and yields whatever was collected, possibly an empty map.
     */
    public static Map<String, PackageInfo> getInstalledPackages() {
        Map<String, PackageInfo> map = new HashMap<>();
        PackageManager packageManager = AppContext.get().getPackageManager();
        try {
            List<PackageInfo> lists = packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
            for (PackageInfo info : lists) {
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                map.put(info.packageName, info);
            }
        } catch (Throwable e) {
            AppLogger.warn(e.toString());
        }
        return map;
    }

    /**
     * Example: a recorded "com.game.m4399" matches "com.game.m4399" exactly and "com.game.other"
     * through the base prefix "com.game."; a recorded name without the suffix only matches
     * exactly.
     */
    public boolean matchesRecord(String packageName, InstallRecord record) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        } else if (packageName.equals(record.installingPackageName)) {
            return true;
        } else {
            String basePackage = getBasePackage(record.installingPackageName);
            if (basePackage == null) {
                return false;
            }
            //判断渠道包和联运包是否与发起安装时的包匹配
            return packageName.startsWith(basePackage);
        }
    }

    public boolean tryInstall(final InstallRecord record) {
        // Order matters: an in-place upgrade of the recorded package is checked before any search
        // for a sibling package.
        if (handleInstalled(record)) {
            return true;
        }
        if (handleCoopPackage(record)) {
            return true;
        }
        return false;
    }

    public boolean handleInstalled(final InstallRecord record) {
        final PackageInfo packageInfo = PackageUtils.getPackageInfo(record.installingPackageName);
        AppLogger.info("根据全包名查找已安装应用 %s , 结果：%s", record.installingPackageName, packageInfo);
        if (packageInfo == null) {
            return false;
        }

        AppLogger.info("当前已安装的版本号 %s , 发起安装时的版本 %s ", packageInfo.versionCode, record.beforeVersionCode);
        // Success needs a higher version code than before the install: with 10 recorded, an
        // installed 12 passes, while an installed 10 returns false and tryInstall falls through to
        // handleCoopPackage.
        if (packageInfo.versionCode > record.beforeVersionCode) {
            // 安装成功
            final File file = new File(packageInfo.applicationInfo.sourceDir);
            String installedApkMd5 = DownloadUtils.md5(file);
            record.afterMd5 = installedApkMd5;
            // The installed APK's MD5 is compared with the downloaded file's, and an empty
            // installingMd5 counts as a match. A match gives result 0; a mismatch gives result 1
            // along with the APK's zip comment.
            if (TextUtils.isEmpty(record.installingMd5) || record.installingMd5.equals(installedApkMd5)) {
                AppLogger.debug("检测到新安装的应用MD5与下载的文件MD5一致，发送成功日志");
                record.recordAfterInstall(0, packageInfo, "");
            } else {
                AppLogger.debug("检测到新安装的应用MD5与下载的文件MD5不一致，发送失败日志");
                record.recordAfterInstall(1, packageInfo, readZipComment(file));
                showInterceptToast("安装md5不一致");
                EventTracker.logEventValues("ad_download_install_failure", "type", "包名一致但md5值不一致",
                        "model", deviceInfo);
            }

            DownloadLogger.reportCollected(record);
            return true;
        }
        return false;
    }

    public static String deviceInfo = "";

    static {
        // Brand followed directly by the Android release string with no separator, sent with
        // failure events.
        deviceInfo = Build.BRAND + Build.VERSION.RELEASE;
    }

    public String readZipComment(final File file) {
        // ZipFile.getComment only exists from API 19, so older devices get "".
        if (Build.VERSION.SDK_INT < 19) {
            return "";
        }

        try {
            // Any IOException while opening or reading yields ""; once opened, the file is closed
            // in finally.
            final ZipFile zipFile = new ZipFile(file);
            try {
                final String comment = zipFile.getComment();
                return comment == null ? "" : comment;
            } finally {
                zipFile.close();
            }
        } catch (IOException e) {
            AppLogger.debug(e);
        }
        return "";
    }

    public static boolean handleCoopPackage(final InstallRecord record) {
        final PackageInfo target = findInstalledPackage(record.installingPackageName);
        AppLogger.debug("联运包查找结果为 %s", target);
        // Null means either the recorded name has no base prefix or no sibling package sharing it
        // is installed.
        if (target == null) {
            return false;
        }

        // A beforeVersionCode of 0 accepts any sibling; otherwise the sibling must have a higher
        // version code and match beforePackageName.
        if (record.beforeVersionCode != 0) {
            boolean isCoopPackage = target.versionCode > record.beforeVersionCode && target.packageName.equals(record.beforePackageName);
            if (!isCoopPackage) {
                return false;
            }
        }

        AppLogger.debug("安装包被手机系统拦截 发送一条安装失败日志");
        // Result 2 carries the sibling's last name segment, e.g. "mi" for "com.game.mi".
        record.recordAfterInstall(2, target, getLastSegment(target.packageName));
        DownloadLogger.reportCollected(record);
        showInterceptToast("安装其他渠道联运包");
        EventTracker.logEventValues("ad_download_install_failure", "type", "包名不一致", "model", deviceInfo);
        return true;
    }

    public static String getLastSegment(String packageName) {
        // "com.game.mi" gives "mi"; a name with no dot, or one ending in a dot, is returned
        // unchanged.
        int i = packageName.lastIndexOf('.');
        if (i != -1 && i < packageName.length() - 1) {
            packageName = packageName.substring(i + 1);
        }
        return packageName;
    }

    public static PackageInfo findInstalledPackage(final String packageName) {
        String basePackage = getBasePackage(packageName);
        if (basePackage == null) {
            return null;
        }
        Map<String, PackageInfo> packages = getInstalledPackages();
        // Installed non-system packages are scanned first. With several matches, the one returned
        // depends on HashMap order, and the recorded package itself also matches if it is
        // installed.
        for (Map.Entry<String, PackageInfo> entry : packages.entrySet()) {
            if (entry.getKey().startsWith(basePackage)) {
                return entry.getValue();
            }
        }

        // Fallback: for each key contained in the lower-cased model, base prefix plus suffix is
        // looked up directly, without the system-app filter; a missing package is logged and the
        // next key is tried.
        PackageManager packageManager = AppContext.get().getPackageManager();
        final String model = Build.MODEL.toLowerCase();
        for (Map.Entry<String, String> entry : vendorPackageNames.entrySet()) {
            if (model.contains(entry.getKey())) {
                try {
                    return packageManager.getPackageInfo(basePackage + entry.getValue(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    AppLogger.warn(e.toString());
                }
            }
        }
        return null;
    }

    public void markInstallFinished() {
        // The empty name makes matchesRecord accept every type -1 record, so this checks them all
        // at once.
        onInstallFinished("");
    }
}
