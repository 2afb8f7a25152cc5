package app.download.task;

import app.download.DownloadTask;
import app.download2.DownloadFileHelper;

/**
 * Finishes a download whose pieces were all checked while downloading: the file gets its final
 * name, as after a whole-file MD5 check.
 */
public final class PieceMd5Verifier {

    private PieceMd5Verifier() {
    }

    public static void verify(DownloadTask task) {
        DownloadFileHelper.renameDownloadFile(task);
    }
}
