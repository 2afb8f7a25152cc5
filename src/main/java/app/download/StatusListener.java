/*
 * Callback that receives a task's new status number along with the task.
 */
package app.download;

public interface StatusListener {

    /**
     * 当任务状态发生变更时, 通知接口.
     */
    void onStatusChanged(int status, DownloadTask task);

}
