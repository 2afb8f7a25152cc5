package app.download.task;

import app.download.DownloadTask;
import common.log.AppLogger;

/**
 * Counts the runs of a download: every start adds one to the task's "download.start.count" extra.
 */
public final class TaskStarter {

    private TaskStarter() {
    }

    public static void recordStart(app.download.head.DownloadTask engine) {
        DownloadTask task = engine.getConfig();
        int count = task.getExtraOrDefault("download.start.count", 0);
        task.putExtra("download.start.count", count + 1, false);
        AppLogger.debug("download start " + task.getFileName() + " run " + (count + 1));
    }
}
