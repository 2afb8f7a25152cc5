/*
 * Runs a traceroute to the accelerator's connected IP and uploads delay figures through
 * GameRepository. Output arrives piece by piece in OnNetTraceUpdated and is joined in outputBuffer
 * until a line containing "ms" or "***" completes a hop. Normally each completed hop is parsed on
 * its own; when isCTrace is set, hop 1 times are summed and the sum is sent when hop 2 appears.
 * Each upload runs on an IO coroutine and subtracts its delay from the budget set by
 * startRouteTrace. A trace failure uploads a delay of zero.
 */
package app.accelerate

import app.repository.GameRepository
import com.velnelin.traceroute.LDNetTraceRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TraceRouteTask : LDNetTraceRoute.LDNetTraceRouteListener {
    @JvmStatic val instance get() = this

    private val router = GameRepository()

    private val scope = CoroutineScope(Dispatchers.IO)

    private var outputBuffer = ""

    private var gameId = 0

    private var areaId = 0

    private var routeDelay = 0

    private var delayLimit = 0

    private var lastPingDelay = 0

    private val traceRoute: LDNetTraceRoute = LDNetTraceRoute.getInstance()

    init {
        // 初始化TraceRoute监听
        traceRoute.initListenter(this)
        traceRoute.isCTrace = false
    }

    override fun OnNetTraceUpdated(ping: String?) {
        // 更新TraceRoute结果
        ping?.apply {
            // Blank lines and lines containing "pmtu" or "timeout" are dropped. Other fragments
            // are appended with a space, so a hop split over several callbacks becomes one line.
            if (trim().isNotEmpty() && !contains("pmtu") && !contains("timeout")) {
                outputBuffer = "$outputBuffer ${trim()}".trim()
                if (contains("ms") || contains("***")) {
                    if (traceRoute.isCTrace) {
                        handleTraceLine(outputBuffer)
                    } else {
                        recordDelay(outputBuffer)
                    }
                    outputBuffer = ""
                }
            }
        }
    }

    override fun OnNetTraceFinished() {
    }

    override fun OnNetTraceFailure() {
        // TraceRoute失败处理
        launchRouteDelayTask(0)
    }

    // 解析延迟信息
    // A hop that did not answer ("***") has no time field and is not uploaded.
    private fun recordDelay(delay: String) {
        launchRouteDelayTask(
            delay
                .replace("\t\t", " ")
                .split(" ").getOrNull(2)
                ?.toFloatOrNull()
                ?.toInt() ?: return
        )
    }

    // 启动Trace检测
    fun startRouteTrace(
        gameId: Int,
        areaId: Int,
        delay: Int,
        lastPingDelay: Int
    ) {
        this.gameId = gameId
        this.areaId = areaId
        this.routeDelay = delay
        this.delayLimit = delay
        this.lastPingDelay = lastPingDelay
        traceRoute.startTraceRoute(AccelerateManager.instance.connectedIp)
    }

    // 启动网络日志上传任务
    private fun launchRouteDelayTask(
        delay: Int
    ) {
        scope.launch {
            val remaining = synchronized(this@TraceRouteTask) {
                // Coroutines on the IO dispatcher can run concurrently, so the budget is updated
                // under the object's lock. It shrinks only while the result stays positive: with
                // 100 remaining, a delay of 30 leaves 70, but a delay of 120 leaves 100.
                if (routeDelay - delay > 0) {
                    routeDelay -= delay
                }
                routeDelay
            }
            router.uploadNetworkLog(
                gameId,
                areaId,
                delay,
                remaining,
                delayLimit,
                lastPingDelay
            )
        }
    }

    private var totalDelay = 0f

    // 处理TraceRoute结果
    private fun handleTraceLine(
        delay: String
    ) {
        // For "1: host 4.2ms", index 2 is "4.2ms", so 4.2 is added. Reaching hop 2 uploads the
        // truncated sum and resets it for the next trace.
        if (delay.startsWith("1:") && delay.contains("ms")) {
            totalDelay += delay.split(" ")[2]
                .substringBefore("ms")
                .toFloat()
        } else if (delay.startsWith("2:")) {
            launchRouteDelayTask(totalDelay.toInt())
            totalDelay = 0.0f
        }
    }
}
