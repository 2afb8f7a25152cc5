/*
 * Scans ping output for the first line containing "From " followed by a dotted IPv4 address,
 * passes that address to onIpFound, and stops reading. Other lines are skipped, except that a line
 * containing 100% packet loss triggers onPacketLoss while reading continues. The reader is closed
 * in finally, and errors are printed.
 */
package app.netutil

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.regex.Pattern

class PingTraceReader(private val input: InputStream, private val listener: PingTraceListener?) : Runnable {
    override fun run() {
        val bis = BufferedReader(InputStreamReader(input))
        try {
            // Regex表达式用来判断是否是IPv4号
            val IPV4_ADDRESS = "(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}"
            val pattern = Pattern.compile(IPV4_ADDRESS)
            // Lowercase from matches ordinary echo reply lines for icmp_seq=1, such as "n bytes
            // from x.x.x.x: icmp_seq=1 ttl=xx"; these never end the scan.
            val TIME_PATTER = "(?<=from ).*(?=: icmp_seq=1 ttl=)"
            val timePat = Pattern.compile(TIME_PATTER)
            val TIME_VALUE = "(?<=time=).*?ms"
            val valuePat = Pattern.compile(TIME_VALUE)
            var str: String? = bis.readLine()
            while (str != null) {
                val matcher = pattern.matcher(str)
                val timeMatcher = timePat.matcher(str)

                // 如果一直没能搜到合适的IPV4地址就一直读下一行
                if (!matcher.find()) {
                    if (timeMatcher.find()) {
                        val valueMatcher = valuePat.matcher(str)
                        if (valueMatcher.find()) {
                            valueMatcher.group()
                        }
                    } else if (str.contains("100% packet loss")) {
                        listener?.onPacketLoss()
                    }
                    str = bis.readLine()
                    continue
                }

                // Only the first match is reported; break leaves the rest of the stream unread
                // before close.
                listener?.onIpFound(matcher.group())
                break
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                bis.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    interface PingTraceListener {
        /**
         * An IOException thrown by an implementation is caught and printed by run's catch.
         */
        @Throws(IOException::class)
        fun onIpFound(ip: String)
        fun onPacketLoss()
    }
}
