/*
 * Handles permission-denied messages and ConfigException by retrying once, then failing. A task
 * extra records that the retry was used. Unlike the missing-file handler, this extra is never
 * cleared, so every later permission error on that task fails straight away.
 */
package app.download.error2;

import app.download.DownloadTask;
import app.download.error.ConfigException;
import app.download.log.DownloadLogger;

/**
 * 权限异常的处理器
 */
public class PermissionErrorHandler extends StorageErrorHandler {

    @Override
    public boolean matches(Throwable exception, String exceptionMessage) {
        return exceptionMessage.contains("EACCES (Permission denied)") || exception instanceof ConfigException;
    }

    @Override
    public boolean handleFailure(app.download.head.DownloadTask entity, DownloadTask task, DownloadLogger logger, Throwable exception) {
        logger.appendLog("文件路径 {} ,权限出错 {}", task.getTargetPath(), exception.getMessage());
        Boolean permissionDeny = task.getExtraOrDefault("download.file.permission.deny", false);
        // try 一次，如果还是失败，就直接判定为失败
            if(permissionDeny){
                logger.appendLog("已切换下载路径仍然没有权限, 不在重试");

                task.setState(7, true);
                logger.reportTaskError(task, exception);
            }else{
                // The flag is set before applyRetry runs, so the next permission failure for this
                // task takes the failure branch.
                task.putExtra("download.file.permission.deny", true);
                logger.appendLog(" 取消当前下载任务, 重新添加下载队列\n {}", exception);
                applyRetry(task);
            }


        return true;
    }

}
