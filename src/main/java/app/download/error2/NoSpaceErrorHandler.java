/*
 * Fails a download without retry when the error message says the device has no space left. The
 * exception and the current storage info are logged before the task is set to state 9 and the
 * error is reported.
 */
package app.download.error2;

import app.download.DownloadTask;
import app.download.log.DownloadLogger;
import app.download.util.DownloadUtils;

/**
 * NoSpace文件异常的处理器
 *
 */
public class NoSpaceErrorHandler extends PermissionErrorHandler {

    @Override
    public boolean matches(Throwable exception, String exceptionMessage) {
        return exceptionMessage.contains("No space left on device");
    }

    /**
     * Both methods of PermissionErrorHandler are overridden, so only the storage-permission
     * pre-check from StorageErrorHandler is shared with it.
     */
    @Override
    public boolean handleFailure(app.download.head.DownloadTask entity, DownloadTask task, DownloadLogger logger, Throwable exception) {
        logger.appendLog("当前存储空间不足,不再重试 \n{}", exception);
        logger.appendLog( DownloadUtils.getStorageInfo());

        task.setState(9, true);
        logger.reportTaskError(task, exception);
        return true;
    }
}
