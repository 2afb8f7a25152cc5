/*
 * Hands a download task to the shared TransferManager on the main thread, re-posting itself
 * through UiThread when called from another thread; a null task is ignored.
 */
package app.download;

import android.os.Looper;

import app.download.transfer.TransferManager;
import app.util.UiThread;

public class DownloadDispatcher {
    public static void dispatch(final DownloadTask task) {
        if (task == null) {
            return;
        }
        // always hand the task over on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UiThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DownloadDispatcher.dispatch(task);
                }
            });
            return;
        }
        // Every engine type reaches the same start call, so this switch only matters through
        // getEngineType, which stores OKHttp in the extras when no type is set yet.
        switch (task.getEngineType()) {
            case OKHttp:
            case OKHttpPiece:
            case TRShare:
                TransferManager.INSTANCE.start(task);
                break;
            default:
                TransferManager.INSTANCE.start(task);
                break;
        }
    }
}
