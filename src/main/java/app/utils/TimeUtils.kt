/*
 * Converts seconds timestamps to milliseconds through a format-and-parse round trip in the default
 * time zone, and reports the current time in seconds.
 */
package app.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {
    /**
     * 将时间戳（秒）标准化为 yyyyMMddHHmmss 格式的毫秒数。
     * 如果时间戳解析失败，则使用当前时间。
     */
    fun normalizeTime(timeSeconds: Long): Long {
        return try {
            val format = SimpleDateFormat("yyyyMMddHHmmss")
            val date = Date(timeSeconds * 1000)
            // The input is already whole seconds, so for 1000 s the round trip formats
            // Date(1,000,000 ms) and parses back to 1,000,000 ms.
            format.parse(format.format(date)).time
        } catch (e: Exception) {
            e.printStackTrace()
            val format = SimpleDateFormat("yyyyMMddHHmmss")
            val now = Date(currentTimeSeconds() * 1000)
            format.parse(format.format(now)).time
        }
    }

    /**
     * 获取当前时间戳（秒）。
     */
    fun currentTimeSeconds(): Long {
        val calendar = Calendar.getInstance()
        // Integer division drops the milliseconds, so 1,234,567 ms becomes 1234 s.
        return calendar.timeInMillis / 1000
    }
}
