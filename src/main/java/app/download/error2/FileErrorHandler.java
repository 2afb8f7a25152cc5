/*
 * Ends a download without retrying when the error is a CancelException or a ParseException2. The
 * inherited storage-permission check runs first; if it passes, the message is logged, the task is
 * set to state 7 and the error is reported.
 */
package app.download.error2;

import app.download.DownloadTask;
import app.download.error.CancelException;
import app.download.error.ParseException2;
import app.download.log.DownloadLogger;

/**
 * File异常处理器
 *
 */
 public class FileErrorHandler extends StorageErrorHandler {

    @Override
    public boolean matches(Throwable exception, String exceptionMessage) {
        return exception instanceof CancelException || exception instanceof ParseException2;
    }

    @Override
    public boolean handleFailure(app.download.head.DownloadTask entity, DownloadTask task, DownloadLogger logger, Throwable exception) {
        logger.appendLog("文件出错 {}", exception.getMessage());
        task.setState(7, true);
        logger.reportTaskError(task, exception);
        return true;
    }
}
