/*
 * Throttles retries of a failing download task with a growing delay. The failure count and the
 * last allowed retry time are kept in the task's extras. increaseFailureCount and
 * resetFailureCount maintain the count. shouldRetry derives a wait from the count and records the
 * current time whenever it allows a retry.
 */
package app.download.retry2

import app.download.DownloadTask
import app.util.DateFormatter

object RetryPolicy {
    @JvmStatic val instance get() = this

    fun shouldRetry(model: DownloadTask): Boolean {
        //当前失败次数
        val failure_count = model.getExtraOrDefault("download.task.failure.count", 0)
        // With no recorded failures, a retry is always allowed and no time is stored.
        if (failure_count == 0) {
            return true
        } else {
            //当前系统时间
            val curr_time = System.currentTimeMillis()
            //上次重试的时间
            val last_retry_time = model.getExtraOrDefault("download.task.failure.retry.time", 0L)
            // The first check after a failure has no reference time, so it passes immediately and
            // sets that time.
            if (last_retry_time == 0L) {
                model.putExtra("download.task.failure.retry.time", curr_time)
                return true
            } else {
                //公式: Math.pow(x, y)[返回 x的y次方]
                val x = last_retry_time + Math.pow(failure_count.toDouble(), 1.7) * 1000 //下次允许重试的时间点 (毫秒为单位)
                model.engine?.logger?.appendLog("重试检测, 失败次数:" + failure_count + ", 下次允许重试时间点为: " + DateFormatter.format2(x.toLong(), "yyyy-MM-dd HH:mm:ss"))
                // A denied check leaves the stored time alone, so the wait keeps counting from the
                // last allowed retry.
                if (curr_time > x) {
                    model.putExtra("download.task.failure.retry.time", curr_time)
                    return true
                } else {
                    return false
                }
            }
        }
    }

    fun increaseFailureCount(model: DownloadTask) {
        val failureCount = model.getExtraOrDefault("download.task.failure.count", 0)
        model.putExtra("download.task.failure.count", failureCount + 1)
    }

    fun resetFailureCount(model: DownloadTask) {
        // Only the count is reset; the stored retry time stays and becomes the reference once
        // failures are counted again.
        model.putExtra("download.task.failure.count", 0)
    }

}
