package app.download.install;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import app.util.AppContext;

/**
 * Finds an installed package by going through the installed list, for when a direct lookup misses.
 */
public final class PackageLookup {

    private PackageLookup() {
    }

    public static PackageInfo findPackageInfo(String packageName) {
        if (packageName == null) {
            return null;
        }
        PackageManager pm = AppContext.getContext().getPackageManager();
        List<PackageInfo> installed = pm.getInstalledPackages(0);
        if (installed != null) {
            for (PackageInfo info : installed) {
                if (packageName.equals(info.packageName)) {
                    return info;
                }
            }
        }
        return null;
    }
}
