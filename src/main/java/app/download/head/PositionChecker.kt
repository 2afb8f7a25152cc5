/*
 * Runnable that compares the task's current byte count with a position captured earlier; if the
 * task is unfinished, not cancelled and has advanced at most 40 KiB since then, it cancels the
 * first incomplete sub-task.
 */
package app.download.head

/**
 * 检测下载进度, 差异量不大于40kb时重新启动一个未完成的线程
 *
 */
internal class PositionChecker constructor(private val request: HeadDownloadTask, private val position: Long) : Runnable {

    override fun run() {

        if (request.mCurrentSize == request.mHeadResponse.totalBytes) {
            return
        }

        if (request.isCancelled) {
            return
        }

        val manager = request
        val position = manager.mCurrentSize - this.position

        val logger = manager.logger
        logger.appendLog("checkPosition:{}, mCurrentSize:{}, 差异量:{}kb", this.position, manager.mCurrentSize, position / 1024)
        // Example: captured position 100000, current size 130000 gives 30000 bytes, not over
        // 40960, so the loop below runs and cancels a sub-task.
        if (position > 40 * 1024) {
            logger.appendLog("差异量小于40kb, 忽略本次检测", this.position, manager.mCurrentSize)
            return
        }

        for (t in manager.subTasks) {
            if (t.isComplete) {
                continue
            }
            logger.appendLog("重新启动线程:{}", t)
            t.cancel()
            break
        }
    }
}
