package app.packages;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import app.util.AppContext;

/**
 * Installed packages and APK files.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    public static PackageInfo getPackageInfo(String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            return AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo getInstalledPackageInfo(String packageName) {
        return getPackageInfo(packageName);
    }

    public static boolean isInstalled(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    /**
     * The installed APK of the package, or null when it is not installed.
     */
    public static File getInstalledApkFile(String packageName) {
        PackageInfo info = getPackageInfo(packageName);
        if (info == null || info.applicationInfo == null || info.applicationInfo.sourceDir == null) {
            return null;
        }
        return new File(info.applicationInfo.sourceDir);
    }

    public static PackageInfo getArchiveInfo(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        Context context = AppContext.getContext();
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    }

    /**
     * The version code of an APK file, 0 when it cannot be read.
     */
    public static int getApkVersionCode(String apkPath) {
        PackageInfo info = getArchiveInfo(apkPath);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The version name of an APK file, "" when it cannot be read.
     */
    public static String getApkVersionName(String apkPath) {
        PackageInfo info = getArchiveInfo(apkPath);
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
