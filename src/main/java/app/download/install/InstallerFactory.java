/*
 * Chooses and starts an installer for a download task, skipping tasks that are not auto-install,
 * have error type 2 or 3, or have priority 2.
 */
package app.download.install;

import com.download.install.ApkInstaller;

import app.download.DownloadTask;
import app.install.archive.ApkExtractor;
import app.download.util.DownloadUtils;

public class InstallerFactory {

    /**
     * 根据任务获取安装器类型
     *
     * @param task 下载任务
     */
    public static ApkInstaller createInstaller(DownloadTask task) {
        if (task != null) {
            // A save path with the ppk extension takes precedence over every other check.
            boolean isPpk = "ppk".equals(DownloadUtils.getExtension(task.getSaveDir()));
            if (isPpk) {
                return new ApkExtractor(task);
            }
            // Checked after the ppk test, so a cancelled ppk task still gets ApkExtractor.
            if (task.isCancelled()) {
                return new PatchInstaller(task);
            }
            return new BaseInstaller(task);
        }
        return null;
    }

    /**
     * 根据下载任务安装应用
     *
     * @param task 下载任务
     */
    public static void install(DownloadTask task) {
        // Nothing happens unless isAutoInstall is true.
        if (task != null && task.isAutoInstall()) {
            //下载错误直接拦截
            int errorType = task.getErrorType();
            if (errorType == 2 || errorType == 3) {
                return;
            }
            // Priority 2 tasks are never installed here, even with auto-install on.
            if (task.getPriority() == 2) {
                return;
            }
            ApkInstaller installer = createInstaller(task);
            if (installer != null) {
                installer.startInstall();
            }
        }
    }

}
