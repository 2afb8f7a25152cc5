package app.download.repair;

import app.download.DownloadTask;
import app.download.util.DownloadUtils;

/**
 * A repair download (errorType -1) fetches its file again from the start.
 */
public final class FileRepairer {

    private FileRepairer() {
    }

    public static void repair(DownloadTask task) {
        DownloadUtils.resetTask(task);
    }
}
