/*
 * Reads ping text output from an InputStream line by line and reports round-trip times to an
 * optional listener. With any mode other than 1, it collects every time= value and sends the whole
 * list once, with pingType, when the stream ends. With mode 1, it reports each reply as it arrives
 * and also reports lines containing 100% packet loss. The reader is closed in finally, and errors
 * are printed rather than thrown.
 */
package app.netutil

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * run blocks in readLine until the stream yields a line or ends, so the calling thread waits for
 * the whole output.
 */
class PingResultReader(private val input: InputStream, private val listener: PingResultListener?, private var mode: Int, private var pingType: Int) : Runnable {
    override fun run() {
        val bis = BufferedReader(InputStreamReader(input))
        try {
            var result: String? = bis.readLine()
            if (mode != 1) {
                val delays = mutableListOf<Int>()

                while (result != null) {
                    if (result.contains("time=")) {
                        // The time runs from just after time= to three characters before the end,
                        // which drops the trailing " ms". For example, "time=12.3 ms" gives 12.3,
                        // then 12 after toFloat().toInt(). A slice that is not a number throws,
                        // ends the read, and skips onPingResults.
                        val start = result.indexOf("time=") + 5
                        val end = result.length - 3 // 去除毫秒
                        val time = result.substring(start, end)
                        delays.add(time.toFloat().toInt())
                    }
                    result = bis.readLine()
                }
                // This is called once at end of stream and may carry an empty list when no reply
                // line appeared.
                listener?.onPingResults(delays, pingType)
            } else {
                while (result != null) {
                    if (result.contains("time=")) {
                        // n bytes from xx.xxx.x.xxx: icmp_seq=x ttl=xx time=xx ms
                        val start = result.indexOf("time=") + 5
                        val end = result.length - 3 // 去除毫秒
                        val time = result.substring(start, end)

                        // pingType 4 receives only the bare delay through onDelay; every other
                        // type gets its pingType passed back with each callback.
                        if (pingType == 4) {
                            listener?.onDelay(time.toFloat().toInt())
                            val gameMessage = "game ping delay: $time"
                            var gameTag = PingResultReader::class.java.simpleName
                            if (gameTag.isBlank()) {
                                throw IllegalStateException("tag is empty")
                            }
                            if (gameTag.length > 23) {
                                gameTag = gameTag.substring(0, 23)
                            }
                        } else {
                            listener?.onDelayWithType(time.toFloat().toInt(), pingType)
                        }
                        val message = "ping delay: $time"
                        var tag = PingResultReader::class.java.simpleName
                        if (tag.isBlank()) {
                            throw IllegalStateException("tag is empty")
                        }
                        if (tag.length > 23) {
                            tag = tag.substring(0, 23)
                        }
                    } else if (result.contains("100% packet loss")) {
                        // For pingType 4, packet loss is reported as onDelay(0), which is
                        // indistinguishable from a 0 ms delay.
                        if (pingType == 4) {
                            listener?.onDelay(0)
                        } else {
                            listener?.onPacketLossWithType(pingType)
                        }
                    }
                    result = bis.readLine()
                }
            }
            bis.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                bis.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Callbacks run on whichever thread executes run(); which ones fire depends on mode and
     * pingType.
     */
    interface PingResultListener {
        fun onDelay(delay: Int)
        fun onDelayWithType(delay: Int, pingType: Int)
        fun onPacketLossWithType(pingType: Int)
        fun onPingResults(delays: MutableList<Int>, pingType: Int)
    }
}
