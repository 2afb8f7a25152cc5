// Stand-in for the root-manager library: root is there when an su binary is found, and installs run "pm install" through it.
package root.core;

import java.io.File;

import root.core.result.RootInstallResult;

public final class RootManager {

    private static final RootManager INSTANCE = new RootManager();

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    private RootManager() {
    }

    public static RootManager getInstance() {
        return INSTANCE;
    }

    public boolean hasRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * location "in" installs to internal storage, "ex" to external, "" lets the system choose.
     */
    public RootInstallResult installApk(String apkPath, String location) {
        if (!hasRoot()) {
            return new RootInstallResult(101);
        }
        String option = "in".equals(location) ? " -f" : "ex".equals(location) ? " -s" : "";
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "pm install -r" + option + " \"" + apkPath + "\""});
            int exit = process.waitFor();
            return new RootInstallResult(exit == 0 ? 17 : 102);
        } catch (Exception e) {
            return new RootInstallResult(103);
        }
    }
}
