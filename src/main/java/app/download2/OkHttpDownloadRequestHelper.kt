/*
 * Starts a download for a model. On the main dispatcher it builds a task through RequestFactory,
 * matches the model's saved path and byte count against the disk, marks the server file as
 * present, and submits the task to one of two executors. An error anywhere in that chain is
 * logged, and the task is then not submitted.
 */
package app.download2

import android.text.TextUtils
import f.h.concurrent.BoundedExecutor
import app.download.DownloadTask as DownloadModel
import app.download.DownloadThreadPool
import app.download.head.DownloadTask
import app.download.head.RequestFactory
import common.log.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService

/**
 * http 下载方式
 *
 */
object OkHttpDownloadRequestHelper {

    private val serialExecutor: ExecutorService =
        DownloadThreadPool()

    private val threadPoolExecutor: ExecutorService =
        object : BoundedExecutor(100, 100, 60000, 1000) {}

    fun request(downloadModel: DownloadModel?) {
        if (downloadModel == null) {
            return
        }

        // createRequest switches to IO itself; a Throwable from any step is caught and logged, not
        // rethrown.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val downloadTask: DownloadTask<*> = RequestFactory.createRequest(downloadModel)

                // This runs before submission so the task starts from the byte count that
                // checkFileState sets.
                checkFileState(downloadTask)

                //  默认服务端的文件是存在的
                downloadModel.putExtra("download.server.file.not.found", false)

                selectExecutor(downloadTask).submit(downloadTask)
            } catch (t: Throwable) {
                ErrorLogger.log(t)
            }
        }
    }

    private fun checkFileState(task: DownloadTask<*>) {

        val model = task.config
        val logger = task.logger

        if (TextUtils.isEmpty(model.targetPath)) {
            return
        }

        // If the file is missing, the byte count and the saved task key are always reset; the path
        // is cleared only when the reset flag is true, which is the default.
        if (!model.existsOnDisk()) {
            val isResetFileNameIfNeed: Boolean =
                model.getExtra("download.task.reset.file.name.if.need", true)
            if (isResetFileNameIfNeed) {
                logger.appendLog("文件路径存在, 但是文件已被删除: 清空文件路径, 清空已下载字节数, 任务信息")
                model.targetPath = ""
            }
            model.completedBytes = 0
            model.putExtraAndPersist("download.tasks.key", null, false)
        } else {
            // If the file exists but no task key is stored, the downloaded byte count restarts
            // from zero.
            val oldTaskKey = model.getExtra<Any>("download.tasks.key")
            if (oldTaskKey == null) {
                logger.appendLog("文件路径存在, 任务信息为空: 清空已下载字节数, 删除文件")
                model.completedBytes = 0
                model.isFileComplete
            }
        }
    }

    /**
     * 选择一个执行器
     */
    private fun selectExecutor(task: DownloadTask<*>): ExecutorService {
        val model = task.config
        var executor = serialExecutor
        // The pool is used when percent equals 1 or errorType equals -1; every other task goes to
        // serialExecutor.
        if (model.percent == 1 || model.errorType == -1) {
            executor = threadPoolExecutor
        }
        task.logger.logTaskSnapshot(model, executor)
        return executor
    }
}
