/*
 * Installs a downloaded APK by handing it to a system package installer, using two launch routes
 * and falling back from one to the other when the first throws. startInstall records the install,
 * launches it from the task's target path, saves the task, reports the task's log later and
 * notifies listeners that the task is installing. The static methods all log to one static file,
 * which each constructor call points at a ".install" file next to the task's target file. The
 * route depends on where the file lives, on the SDK level and on device checks: a file URI sent
 * with ACTION_VIEW, or a provider content URI sent with ACTION_INSTALL_PACKAGE.
 */
package com.download.install;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.download.TaskEvent;
import app.download.TaskDatabase;
import app.download.DownloadManager;
import app.download.DownloadTask;
import app.download.install.InstallRecordManager;
import app.download.log.DownloadLogger;
import app.util.AppContext;
import app.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Apk 安装处理器
 */
public abstract class ApkInstaller {
    public DownloadTask downloadTask;
    /**
     * 日志文件
     */
    public static File logFile;

    /**
     * 可靠的安装器
     */
    public static final String[] installerPackages = {"com.android.packageinstaller", "com.miui.packageinstaller", "com.google.android.packageinstaller", "com.samsung.android.packageinstaller", "com.lenovo","com.zhuoyi"};

    public ApkInstaller(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
        // Example: target "/sdcard/dl/game.apk" with task name "game" gives
        // "/sdcard/dl/game.install"; because the field is static, later calls from any installer
        // log to this file until the next instance replaces it.
        logFile = new File(new File(downloadTask.getTargetPath()).getParentFile(), downloadTask.getName() + ".install");
    }

    /**
     * 删除并安装到系统安装器
     *
     * @param path 安装包路径
     */
    public static void deleteAndInstall(String path) {
        // 然后执行安装的动作
        File apkFile = new File(path);
        // A file in app-private storage is made world accessible so that the installer, which runs
        // in another process, can read it.
        FileUtils.setWorldAccessible(apkFile);
        installApk(apkFile);
    }

    public String getApkPath() {
        return downloadTask.getTargetPath();
    }

    /**
     * 开始安装
     */
    public void startInstall() {
        // 登记安装记录
        InstallRecordManager.getInstance().onInstallDetected(downloadTask);
        // 开始安装
        installByPath(getApkPath());
        // 更新到数据库
        TaskDatabase.updateTask(downloadTask);
        // 延迟上报安装日志
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The log report runs on the main looper 2500 ms after the install was launched,
                // after the messages written during the launch.
                DownloadLogger.reportLogFile(downloadTask);
            }
        }, 2500);
        // 通知应用安装中的状态（系统安装）
        DownloadManager.getInstance().notifyListeners(downloadTask, TaskEvent.Installing);
    }

    /**
     * 安装指定路径的APK
     *
     * @param path 安装包路径
     */
    public static void installByPath(String path) {
        // Example, for package "com.example.app": "/data/data/com.example.app/files/x.apk" and
        // "/data/user/0/com.example.app/x.apk" go through deleteAndInstall, while "/sdcard/x.apk"
        // goes to installFromPath.
        if (path.contains("data/data/" + AppContext.getApplication().getPackageName()) || path.startsWith("/data/user/")) {
            deleteAndInstall(path);
        } else {
            // 默认安装
            installFromPath(path);
        }
    }

    @TargetApi(24)
    public static void launchPackageInstaller(Context context, File apkFile) {
        Intent wrappedIntent = new Intent();
        wrappedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The content URI's authority is the app's package name plus
        // ".download.DownloadFileProvider".
        Uri uri = DownloadFileProvider.getUriForFile(context, context.getPackageName() + ".download.DownloadFileProvider", apkFile);
        wrappedIntent.setData(uri);
        wrappedIntent.setAction(Intent.ACTION_INSTALL_PACKAGE);
        wrappedIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(wrappedIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Every activity that can handle the intent gets read and write access to the URI, since
        // the system may start any one of them.
        for (ResolveInfo resolveInfo : list){
            DownloadLogger.logFileMessage(logFile, "查询安装安装器: " + resolveInfo);
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        ComponentName componentName = wrappedIntent.resolveActivity(packageManager);
        DownloadLogger.logFileMessage(logFile, "最优安装器 " + componentName);
        // Throwing when nothing resolves lets a caller's catch in installApk try the other route.
        if (componentName == null) {
            throw new RuntimeException("无法找到 intent " + wrappedIntent + "对应的activity");
        }
        context.startActivity(wrappedIntent);
        DownloadLogger.logFileMessage(logFile, "开始执行startActivity安装 " + wrappedIntent);
    }

    public static void installFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File apkFile = new File(path);
        installApk(apkFile);
    }

    public static void installApk(File apkFile) {
        if (apkFile != null && apkFile.exists()) {
            Application application = AppContext.getApplication();
            // Below SDK 24 the file URI is started without checks; from 24 on, canInstallByPath
            // picks which route runs first, and an exception from the fallback route reaches the
            // caller.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                DownloadLogger.logFileMessage(logFile, "Build.VERSION.SDK_INT < Build.VERSION_CODES.N 开始执行installApkBelowN安装方法 ");
                installViaView(application, apkFile, false);
            }else {
                boolean canInstall = canInstallByPath(apkFile);
                if (canInstall) {
                    DownloadLogger.logFileMessage(logFile, "开始执行installApkBelowN安装方法 ");
                    try {
                        installViaView(application, apkFile, true);
                    } catch (Exception e) {
                        DownloadLogger.logFileMessage(logFile, "installApkBelowN 安装失败\n " + Log.getStackTraceString(e) + "\n 开始执行installApkAfterN安装方法 ");
                        launchPackageInstaller(application, apkFile);
                    }
                } else {
                    try {
                        DownloadLogger.logFileMessage(logFile, "canInstallByPath 返回false， 开始执行installApkAfterN安装方法 ");
                        launchPackageInstaller(application, apkFile);
                    } catch (Exception e) {
                        DownloadLogger.logFileMessage(logFile, "installApkAfterN 安装失败 " + Log.getStackTraceString(e) + ", \n开始执行installApkBelowN安装方法 ");
                        installViaView(application, apkFile, true);
                    }
                }
            }
        }
    }

    public static void installViaView(Context context, File apkFile, boolean validate) {
        Intent intent = validate ? new Intent() {
        } : new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // selectInstaller may pin the intent to a known installer package, which changes what
        // resolveActivity returns below.
        selectInstaller(context, intent);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        DownloadLogger.logFileMessage(logFile, "默认安装器 : " + componentName);
        if (componentName == null) {
            throw new RuntimeException("无法找到 intent " + intent + "对应的activity");
        }
        // Without validation whatever resolved is started, with no name check.
        if (!validate) {
            // 不校验，直接安装
            context.startActivity(intent);
            DownloadLogger.logFileMessage(logFile, "开始执行startActivity安装 " + intent.getAction() + ", " + apkFile);
            return;
        }
        // From SDK 24 on, a resolved component whose name holds any listed fragment throws;
        // installApk then falls back to launchPackageInstaller when this was the first route
        // tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String className = componentName.toString();
            String[] blackList = {".tencent.", ".pp.", ".ninegame.", ".wandoujia.", "ResolverActivity", ".wisdomtree.", ".citizencard", ".kingroot", "qihoo", "com.excean.gspace"};
            for (int i = 0, len = blackList.length; i < len; ++i) {
                if (className.contains(blackList[i])) {
                    throw new RuntimeException("匹配的首个安装器非法");
                }
            }
        }
        context.startActivity(intent);
        DownloadLogger.logFileMessage(logFile, "开始执行startActivity安装 " + intent.getAction() + ", " + apkFile);
    }

    /**
     * 检测是否可以进行安装操作
     *
     * @return true 可以安装
     */
    public static boolean canInstallByPath(File apkFile) {
        if (apkFile == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            DownloadLogger.logFileMessage(logFile, "canInstallByPath Build.VERSION.SDK_INT < Build.VERSION_CODES.N , return true ");
            return true;
        }
        // Example: SDK 29 or later, or a release named "Q", returns false, so the content-URI
        // route is tried first.
        if (Build.VERSION.SDK_INT > 28 || "Q".equals(Build.VERSION.RELEASE)) {
            DownloadLogger.logFileMessage(logFile, "canInstallByPath Build.VERSION.SDK_INT > 28 , return false ");
            return false;
        }
        // Any SDK level that reaches this check is 24 to 28 and so always above M, so here only
        // the "/data" prefix decides.
        if (apkFile.getAbsolutePath().startsWith("/data") && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            DownloadLogger.logFileMessage(logFile, "canInstallByPath apkPath.startsWith('data') , return false");
            return false;
        }
        String[][] versionBlackList = {{"xiaomi", "Redmi 6A", "27"},};
        for (int i = 0, len = versionBlackList.length; i < len; ++i) {
            String[] black = versionBlackList[i];
            // A device matches only when brand, model and SDK string all match exactly, for
            // example brand "xiaomi", model "Redmi 6A" and SDK "27".
            if (black[0].equals(Build.BRAND) && black[1].equals(Build.MODEL) && black[2].equals(Build.VERSION.SDK)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 选择一个默认的安装器
     *
     * @param context 环境
     * @param intent  Intent.Action.VIEW
     */
    public static void selectInstaller(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo target = null;
        // The break leaves only the inner loop, so when several entries match, the last one in the
        // query list wins.
        for (ResolveInfo resolveInfo : list) {
            DownloadLogger.logFileMessage(logFile, "查询安装器: " + resolveInfo);
            for (String installer : installerPackages) {
                if (resolveInfo.activityInfo.packageName.contains(installer)) {
                    DownloadLogger.logFileMessage(logFile, "选择默认安装器：{}  ", resolveInfo);
                    target = resolveInfo;
                    break;
                }
            }
        }
        // With no match the intent is left unpinned and resolves to the system's default handler.
        if (target == null) {
            DownloadLogger.logFileMessage(logFile, "没有找到期望的安装器");
            return;
        }
        ActivityInfo targetActivity = target.activityInfo;
        if (targetActivity == null) {
            return;
        }
        intent.setPackage(targetActivity.packageName);
    }
}
