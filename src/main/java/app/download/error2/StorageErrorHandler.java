/*
 * Base class for the storage error handlers. handleError first checks the write-external-storage
 * permission. If it is missing, the handler sets state 7, reports the error itself and returns
 * true. Only when the permission is granted does it delegate to the subclass's handleFailure and
 * return that result.
 */
package app.download.error2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Process;

import app.download.DownloadTask;
import app.download.log.DownloadLogger;
import app.download.retry.BaseRetryHandler;
import app.util.AppContext;

/**
 * 存储权限检查的处理器基类
 *
 */
public abstract class StorageErrorHandler extends BaseRetryHandler {

    @Override
    public boolean handleError(app.download.head.DownloadTask entity, DownloadTask task, DownloadLogger logger, Throwable exception) {
        if (handleStorageDenied(entity, task, logger, exception)) {
            return true;
        }

        return handleFailure(entity, task, logger, exception);
    }

    public boolean handleStorageDenied(app.download.head.DownloadTask entity, DownloadTask task, DownloadLogger logger, Throwable exception) {
        AppContext.getContext();
        if (!hasStoragePermission()) {
            task.setState(7, true);
            logger.reportTaskError(task, exception);
            return true;
        }
        return false;
    }

    /**
     * Asks the app context whether the current pid and uid hold WRITE_EXTERNAL_STORAGE; any result
     * other than PERMISSION_GRANTED counts as denied.
     */
    public static boolean hasStoragePermission() {
        return AppContext.getContext().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public abstract boolean handleFailure(app.download.head.DownloadTask entity, DownloadTask task, DownloadLogger logger, Throwable exception);
}
