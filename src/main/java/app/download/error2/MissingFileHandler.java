/*
 * Handles errors whose message reports a missing file or directory by retrying once, then failing.
 * A boolean task extra records whether the retry has been used, so successive occurrences take the
 * retry branch and the failure branch in turn.
 */
package app.download.error2;

import app.download.DownloadTask;
import app.download.log.DownloadLogger;

/**
 * 找不到下载文件的处理器
 */
public class MissingFileHandler extends StorageErrorHandler {

    @Override
    public boolean matches(Throwable exception, String exceptionMessage) {
        return exceptionMessage.contains("No such file or directory");
    }

    @Override
    public boolean handleFailure(app.download.head.DownloadTask entity, DownloadTask task, DownloadLogger logger, Throwable exception) {
        Boolean fileRetry= task.getExtraOrDefault("download.file.missing.retry", false);
        //先try 一次，如果还是失败，就直接判定为失败
        if (!fileRetry) {
            logger.appendLog("正在下载的文件丢失, 取消当前下载任务, 重新添加下载队列\n {}", exception);
            task.putExtra("download.file.missing.retry", true);
            applyRetry(task);
        } else {
            // The flag is cleared before failing, so if this task hits the same error again later
            // it gets one more retry.
            task.putExtra("download.file.missing.retry", false);
            logger.appendLog("正在下载的文件丢失, 重新下载后还是丢失");
            task.setState(7, true);
            logger.reportTaskError(task, exception);
        }

        return true;
    }
}
