package app.download.util;

import app.prefs.PrefsFacade;
import app.prefs.ValueType;
import app.download.DownloadManager;
import app.download.DownloadTask;
import app.download.TaskEvent;
import common.log.AppLogger;

public class PatchFailReporter {
    public static void report(DownloadTask task) {
        // Stores a true flag keyed by the task's MD5 before listeners are told about PatchFail.
        PrefsFacade.putLegacy(ValueType.Boolean, task.getMd5(), true);
        DownloadManager.getInstance().notifyListeners(task, TaskEvent.PatchFail);
        AppLogger.log("发送合并失败的通知");
    }
}
