/*
 * Callback that DownloadManager.notifyListeners invokes with each task event, except during
 * reloads.
 */
package app.download;

public interface TaskEventListener {
    void onTaskEvent(TaskEvent event, DownloadTask task);
}
