package app.download.transfer

import app.download.DownloadTask
import app.download2.OkHttpDownloadRequestHelper

/**
 * Hands a dispatched task to the HTTP download engine.
 */
object TransferManager {

    fun start(task: DownloadTask) {
        OkHttpDownloadRequestHelper.request(task)
    }
}
