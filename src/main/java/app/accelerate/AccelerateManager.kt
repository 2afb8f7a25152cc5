/*
 * Runs a VPN acceleration session for one game on top of the OpenVPN service. connectProfile saves
 * and launches a VpnProfile; startAccelerate records the game, node and profile and starts two
 * main-looper message loops; stopAccelerate reports usage, clears state and binds to
 * OpenVPNService so that the connection callback can stop the tunnel. Message 256 ticks every
 * second to publish elapsed time, send reports and force a stop after 48 hours, and message 257
 * pings the node every two seconds. Ping output is parsed by readers on a cached thread pool and
 * fed to pingCallback, which compares delays per network type and drives NetworkSwitcher. All
 * session state lives in mutable fields of this singleton, written both from handler messages and
 * from reader callbacks.
 */
package app.accelerate

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.netutil.AppState
import app.netutil.NetworkUtils
import app.netutil.PingResultReader
import app.netutil.PingTraceReader
import app.netutil.ToastUtils
import app.prefs2.AccelerationSettings
import app.prefs2.ChannelConfigStore
import app.prefs2.ServerConfigStore
import app.repository.GameRepository
import app.vpn.event.VpnErrorListener
import app.vpn.event.VpnErrorMonitor
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.entity.Game
import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * connectProfile registers this object as a VpnStatus state listener, and message 258 removes it.
 * connectProfile also registers it as an error listener, and a NOPROCESS state removes that.
 */
object AccelerateManager : VpnStatus.StateListener, VpnErrorListener {
    /**
     * Returns the object itself, giving Java callers a static accessor.
     */
    @JvmStatic val instance get() = this
    // 主渠道Ping时间（Host）
    var primaryPingTimes: ArrayList<Int>? = null
    // 主渠道备用Ping时间（5次）
    var backupPingTimes: ArrayList<Int>? = null
    // 副渠道Ping时间
    var secondaryPingTimes: ArrayList<Int>? = null
    // Ping检测进行中
    var isPingSuspended = false
    // 本次链接是否记录过日志
    var logSent = false
    // 最近一次Ping延迟
    private var lastPingDelay = 0
    // 加速时间
    private var connectStartTime = 0L
    // 是否正在停止加速
    var isStopping = false
    // 当前加速Profile
    var currentProfile: VpnProfile? = null
    // 当前加速游戏包名
    var gamePackageName: String? = null
    // 当前加速游戏
    var currentGame: Game? = null
    // 当前加速节点
    var currentNode: VpnNode? = null
    // 当前加速IP
    var connectedIp: String? = null
    // 使用者主动终止ping
    var isStopRequested = false

    /**
     * Set when the bind started by bindVpnService completes and cleared on disconnect; only
     * stopVpnService uses it.
     */
    private var vpnService: IOpenVPNServiceInternal? = null
    // 备用渠道ping路由
    var routePingTimes: ArrayList<Int>? = null
    // 上次ping的主机ip地址
    private var lastPingHost: String? = null
    // 正在调整红蓝网络
    var isAdjusting = false

    /**
     * Written with setValue in setAccelerating, so that method must be called on the main thread.
     */
    val isAccelerating = MutableLiveData(false)

    /**
     * Holds the formatted elapsed time from each tick; it is emptied when acceleration stops.
     */
    val messageLiveData = MutableLiveData<String>()

    /**
     * Posted from the ping readers with postValue; the tick and the trace upload read the latest
     * value.
     */
    val delayLiveData = MutableLiveData<Int>()

    // The accelerate screen opens the network check only while this is true. It follows
    // isAccelerating: startAccelerate has then taken the network type, and the check needs currentGame.
    val networkChange get() = isAccelerating

    private val logRepository = GameRepository()

    /**
     * Runs one reader per spawned ping process; a cached pool creates threads as readers arrive.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Runs the usage and trace reports off the main thread; nothing here cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * startAccelerate and switchNode reset this to 0, and each handled ping result adds 2. With
     * pingInterval 60, the check in handlePingResult passes at 60, 120 and so on, which is every
     * 30th result.
     */
    private var pingCounter = -2
    // Ping接口间隔
    private var pingInterval = 60

    /**
     * A delay at or above this value makes handlePingResult try the other network; loadPingConfig
     * overwrites it.
     */
    private var highPingThreshold = 60

    /**
     * The minimum drop in delay between the two networks needed to commit a switch; loadPingConfig
     * overwrites it.
     */
    private var lowPingThreshold = 20
    // 网络1 Ping记录
    private val upPingHistory: MutableList<Int> = ArrayList()
    // 网络2 Ping记录
    private val downPingHistory: MutableList<Int> = ArrayList()
    // 第一条连接日志
    private var isFirstLog = true

    /**
     * All session timers run through this main-looper handler. Because cancelMessages and
     * setAccelerating clear every pending message, one call ends both loops and any pending 258.
     */
    val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // One-second tick started by setAccelerating(true).
                256 -> {
                    val connectTime = System.currentTimeMillis() - connectStartTime
                    var delay = delayLiveData.value
                    if (delay == null) delay = 0
                    // Example: a last delay of 40 gives 80 and a delay of 0 gives 0, while 120 or
                    // more gives a random 1 to 10. This value, not the measured delay, is passed
                    // on to updateByteCount.
                    val nextDelay = computeNextDelay(delay)
                    // 每秒触发
                    messageLiveData.value = ElapsedTimeFormatter.format(connectTime)

                    VpnStatus.updateByteCount(nextDelay.toLong(), connectTime)

                    // The tick reposts itself, so it runs until the handler's messages are
                    // removed.
                    sendEmptyMessageDelayed(256, 1000)

                    // Missing node, area or game values are reported as 0.
                    val nodeLogId = currentNode?.logId ?: 0

                    val areaId = currentGame?.currentArea?.id ?: 0

                    val gameId = currentGame?.id ?: 0

                    // 上报节点使用情况
                    uploadUsingLog(nodeLogId, areaId, gameId, connectTime)

                    uploadNetworkLog(connectTime)

                    // 强行断开
                    if (connectTime >= 172800000) {
                        // 172800000 ms is 48 hours. Passing false leaves isStopping false, so a
                        // later NOPROCESS state can still post 258.
                        stopAccelerate(false)
                    }
                }
                // Node ping loop started by schedulePing. It reposts only while currentNode is
                // set, so clearing the node ends it after one more check.
                257 -> {
                    currentNode?.let {
                        NetworkSwitcher.instance.refreshNetwork()
                        pingHostCount(it.host)
                        sendEmptyMessageDelayed(257, 2000)
                    }
                }
                // 加速器中断通知
                258 -> {
                    ToastUtils.instance.showMessage("星云VPN加速中断，请重新配置")
                    // Removing the listener first means later state updates from the dead tunnel
                    // are not handled again.
                    VpnStatus.removeStateListener(AccelerateManager)
                    // current is accelerating
                    if (isAcceleratingValue()) {
                        // Only stops if a session is still marked active, so a 258 after a user
                        // stop does nothing more.
                        stopAccelerate()
                    }
                }
            }
        }
    }

    /**
     * Receives parsed ping output from readers running on the executor, so these fields are
     * written off the main thread.
     */
    private val pingCallback = object : PingResultReader.PingResultListener {
        override fun onDelay(delay: Int) {
            lastPingDelay = delay
        }

        override fun onPacketLossWithType(netType: Int) {
            // Packet loss is treated as the largest possible delay, so it passes every
            // highPingThreshold check in handlePingResult.
            handlePingResult(Int.MAX_VALUE, netType)
        }

        // Results are filed by type: 1 goes to routePingTimes, 2 to primaryPingTimes, and 3 to the
        // backup or secondary list depending on the current network. A list stays null until its
        // first result, and even an empty result marks that measurement as done for the readiness
        // checks.
        override fun onPingResults(times: MutableList<Int>, netType: Int) {
            if (netType == 1) {
                if (routePingTimes == null) {
                    routePingTimes = ArrayList()
                }
                routePingTimes!!.addAll(times)
            } else if (netType == 2) {
                if (primaryPingTimes == null) {
                    primaryPingTimes = ArrayList()
                }
                primaryPingTimes!!.addAll(times)
            } else if (netType == 3) {
                when (NetworkSwitcher.instance.currentNetType) {
                    // 备用渠道网络
                    1 -> {
                        if (backupPingTimes == null) {
                            backupPingTimes = ArrayList()
                        }
                        backupPingTimes!!.addAll(times)
                    }
                    // 副渠道网络
                    2 -> {
                        if (secondaryPingTimes == null) {
                            secondaryPingTimes = ArrayList()
                        }
                        secondaryPingTimes!!.addAll(times)
                    }
                }
            }
            // While some lists are still null, the round moves on: on network 1 with backup ready,
            // it requests cellular with 5; on network 2 with primary ready, it stops the request,
            // pings the node host 5 times and traces the current node.
            if (!isAllReady()) {
                when (NetworkSwitcher.instance.currentNetType) {
                    // 备用渠道网络
                    1 -> {
                        if (isBackupReady()) {
                            // 打开蜂窝网络
                            NetworkSwitcher.instance.startNetworkRequest(true, 5)
                        }
                    }
                    // 副渠道网络
                    2 -> {
                        if (isPrimaryReady()) {
                            // 主渠道网络
                            NetworkSwitcher.instance.stopNetworkRequest()

                            pingNodeHost(5)

                            pingCurrentNode()
                        }
                    }
                }
            } else {
                // Every measurement is in, so the round ends and the route is reconciled.
                isPingSuspended = false

                syncRouteState()
            }
        }

        override fun onDelayWithType(delay: Int, netType: Int) {
            // Uses postValue because this runs on a reader thread.
            delayLiveData.postValue(delay)
            handlePingResult(delay, netType)
        }
    }

    val gatewayCallback = object : PingTraceReader.PingTraceListener {
        // Receives the first hop found by the TTL-1 ping in pingCurrentNode.
        override fun onIpFound(getway: String) {
            when (NetworkSwitcher.instance.currentNetType) {
                // 备用渠道网络
                1 -> {
                    // 备用渠道
                    lastPingHost = getway

                    // On network 1 the hop is remembered so network 2 can compare against it.
                    pingHostBurst(getway)
                }
                // 副渠道网络
                2 -> {
                    if (lastPingHost == getway) {
                        // The same hop as on network 1 is not pinged again; an empty type-3 result
                        // just marks the secondary list as measured.
                        pingCallback.onPingResults(ArrayList(), 3)
                    } else {
                        pingHostBurst(getway)
                    }
                }
                else -> {
                    pingHostBurst(getway)
                }
            }
        }

        override fun onPacketLoss() {
            // No hop found still counts as a finished type-3 measurement, so the round is not left
            // waiting.
            pingCallback.onPingResults(ArrayList(), 3)
        }
    }

    /**
     * This binding is used only to stop the tunnel: onServiceConnected immediately stops the VPN
     * and unbinds.
     */
    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(service)
            stopVpnService()
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            vpnService = null
        }
    }

    /**
     * When true, the LaunchVPN activity starts the profile; otherwise VPNLaunchHelper starts it
     * directly without that activity.
     */
    var isUseLaunchVpn = true

    /**
     * BIND_AUTO_CREATE creates the service if needed; the actual stop happens once
     * onServiceConnected fires.
     */
    fun bindVpnService() {
        val intent = Intent(VPNApplication.context, OpenVPNService::class.java)
        intent.action = OpenVPNService.START_SERVICE
        VPNApplication.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Saves the profile list only when no stop was requested.
     */
    fun unbindVpnIfNeeded() {
        if (!isStopRequested) {
            ProfileManager.getInstance(VPNApplication.context).saveProfileList(VPNApplication.context)
        }
    }

    /**
     * Thresholds are loaded, the per-connection flags are reset and both listeners are registered
     * before the launch, so that early state and error events reach this object.
     */
    fun connectProfile(context: Context, profile: VpnProfile) {
        loadPingConfig()

        isStopping = false
        isStopRequested = false

        isFirstLog = true
        logSent = false

        VpnErrorMonitor.addListener(this)
        VpnStatus.addStateListener(this)

        // The profile is saved first because LaunchVPN receives only its uuid.
        ProfileManager.getInstance(context).saveProfile(context, profile)

        if (isUseLaunchVpn) {
            val vpnPermissionIntent = Intent(context, LaunchVPN::class.java)
            vpnPermissionIntent.putExtra(LaunchVPN.EXTRA_KEY, profile.uuid.toString())
            vpnPermissionIntent.action = Intent.ACTION_MAIN

            context.startActivity(vpnPermissionIntent)
        } else {
            ProfileManager.updateLRU(context, profile)
            VPNLaunchHelper.startOpenVpn(profile, context)
        }
    }

    /**
     * Starts the session timers. Calling it again with the same profile returns without changing
     * anything.
     */
    fun startAccelerate(
        profile: VpnProfile,
        game: Game,
        vpnNode: VpnNode
    ) {
        if (currentProfile == profile)
            return

        this.currentGame = game
        this.currentNode = vpnNode
        // 连接数据
        currentProfile = profile
        // 用于拉起APP
        gamePackageName = game.packageName

        // Must come before schedulePing, because setAccelerating clears all handler messages and
        // would remove a 257 posted earlier.
        setAccelerating(true)

        NetworkSwitcher.instance.detectNetType()

        NetworkSwitcher.instance.commitNetType()

        pingCounter = 0

        schedulePing()
    }

    /**
     * Retargets the session without touching timers or the profile; the 257 loop reads currentNode
     * on its next run.
     */
    fun switchNode(game: Game, vpnNode: VpnNode) {
        currentGame = game
        currentNode = vpnNode

        NetworkSwitcher.instance.detectNetType()

        NetworkSwitcher.instance.commitNetType()

        pingCounter = 0
    }

    /**
     * A false isUser leaves isStopping false, so the later NOPROCESS state is treated as an
     * unexpected drop.
     */
    fun stopAccelerate(isUser: Boolean = true) {
        isStopping = isUser
        if (isFirstLog && !logSent) {
            isFirstLog = false

            val nodeLogId = currentNode?.logId ?: 0

            val areaId = currentGame?.currentArea?.id ?: 0

            val gameId = currentGame?.id ?: 0

            // 断开加速
            uploadUsingLog(nodeLogId, areaId, gameId, 60000)
        }

        resetState()

        // Binding leads to onServiceConnected, which stops the VPN and unbinds.
        bindVpnService()

        NetworkSwitcher.instance.stopNetworkRequest()
    }

    /**
     * For a positive delay, 120 - delay lies between 1 and 119, so % 120 leaves it unchanged; a
     * delay of 0 gives 120 % 120 = 0.
     */
    fun computeNextDelay(delay: Int): Int {
        // Distance from 120
        val distanceToNextTen = (120 - delay)

        // Already at or past 120
        if (distanceToNextTen <= 0) {
            // Return a random number between 1 and 10
            return (1..10).random()
        }
        return distanceToNextTen % 120
    }

    fun schedulePing() {
        handler.sendEmptyMessage(257)
    }

    /**
     * setAccelerating(false) already clears the handler, so cancelMessages repeats the removal.
     */
    fun resetState() {
        gamePackageName = null
        currentProfile = null

        currentGame = null
        currentNode = null

        setAccelerating(false)

        cancelMessages()
    }

    // 清除Ping接口
    fun cancelMessages() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Clearing first stops an old 256 or 257 from running alongside the new tick.
     */
    fun setAccelerating(running: Boolean) {
        isAccelerating.value = running
        // 避免delay之后的添加消息
        handler.removeCallbacksAndMessages(null)
        if (running) {
            connectStartTime = System.currentTimeMillis()
            handler.sendEmptyMessageDelayed(256, 1000)
        } else {
            connectStartTime = 0
            messageLiveData.value = ""

            VpnStatus.clearLog()
        }
    }

    /**
     * Marks the connected profile as disconnected, asks the service to stop and then unbinds; a
     * RemoteException is logged and the unbind still runs.
     */
    private fun stopVpnService() {
        ProfileManager.setConntectedVpnProfileDisconnected(VPNApplication.context)
        try {
            vpnService?.stopVPN(false)
        } catch (re: RemoteException) {
            VpnStatus.logException(re)
        }
        VPNApplication.context.unbindService(serviceConnection)
        unbindVpnIfNeeded()
    }

    override fun setConnectedVPN(message: String?) {

    }

    /**
     * For CONNECTED, the third comma-separated field of detail is stored as the connected IP,
     * which pingCurrentNode prefers over the node host. For NOPROCESS, an exit that was not a user
     * stop, with a detail text and a working network, posts 258.
     */
    override fun updateState(state: String?, detail: String?, resId: Int, level: ConnectionStatus?, intent: Intent?) {
        when (state) {
            "CONNECTED" -> {
                connectedIp = detail?.split(",")?.get(2)
            }
            "NOPROCESS" -> {
                if (!isStopping && !detail.isNullOrEmpty() && NetworkUtils.instance.isNetworkAvailable()) {
                    handler.sendEmptyMessage(258)
                }

                VpnErrorMonitor.removeListener(this)
            }
        }
    }

    /**
     * Any VPN error only refreshes the network state in NetworkSwitcher.
     */
    override fun onVpnError(error: Int) {
        NetworkSwitcher.instance.refreshNetwork()
    }

    /**
     * A single ping with TTL 1 gets its reply from the first hop. PingTraceReader passes that
     * address, or a loss, to gatewayCallback.
     */
    fun pingCurrentNode() {
        currentNode?.let {
            Runtime.getRuntime().exec("ping -c 1 -t  1 ${connectedIp ?: it.host}").apply {
                val reader = PingTraceReader(this.inputStream, gatewayCallback)

                executor.submit(reader)
            }
        }
    }

    /**
     * Tags results with type 4, which matches no branch in onPingResults or in handlePingResult's
     * switch.
     */
    fun pingGameDomain(count: Int = 1) {
        currentGame?.let {
            if (!TextUtils.isEmpty(it.domain)) {
                Runtime.getRuntime().exec("ping -c $count ${it.domain}").apply {
                    val reader = PingResultReader(this.inputStream, pingCallback, count, 4)
                    executor.submit(reader)
                }
            }
        }
    }

    /**
     * Tags the results with the current network type, so handlePingResult files them under that
     * network.
     */
    fun pingHostCount(host: String, count: Int = 1) {
        // ping -c $count $host
        Runtime.getRuntime().exec("ping -c $count $host").apply {
            val reader = PingResultReader(this.inputStream, pingCallback, count, NetworkSwitcher.instance.currentNetType)
            executor.submit(reader)
        }
    }

    /**
     * Five pings tagged as type 3, filed by onPingResults under the current network's backup or
     * secondary list.
     */
    private fun pingHostBurst(host: String) {
        Runtime.getRuntime().exec("ping -c 5 $host").apply {
            val reader = PingResultReader(this.inputStream, pingCallback, 5, 3)
            executor.submit(reader)
        }
    }

    fun pingNodeHost(count: Int = 1) {
        currentNode?.let {
            pingHostCount(it.host, count)
        }
    }

    /**
     * Called every tick, so a report goes out only when the whole seconds are a multiple of 60,
     * which is about once a minute.
     */
    private fun uploadUsingLog(logId: Int, nodeId: Int, gameId: Int, connectTime: Long) {
        if (connectTime / 1000 % 60 == 0L) {
            scope.launch {
                try {
                    logRepository.reportNodeUsing(logId, nodeId, gameId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * On each configured boundary a route trace is started. The game domain is pinged 3 seconds
     * before it, so a fresh result can arrive before the trace reads the delays.
     */
    private fun uploadNetworkLog(connectTime: Long) {
        // 按配置间隔进行一次路由上传测试
        if (isUploadInterval(connectTime)) {
            scope.launch {
                try {
                    val areaId = currentGame?.currentArea?.id ?: 0

                    val gameId = currentGame?.id ?: 0

                    val currentDelay = delayLiveData.value ?: 0

                    TraceRouteTask.instance.startRouteTrace(gameId, areaId, currentDelay, lastPingDelay)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (isUploadInterval(connectTime + 3000)) {
            pingGameDomain()
        }
    }

    /**
     * Example: with a period of 300, a connectTime of 600400 ms gives 600 % 300 == 0, so it
     * returns true. A period of 0 would throw ArithmeticException.
     */
    fun isUploadInterval(connectTime: Long): Boolean {
        // networkLogUploadPeriod
        return connectTime / 1000 % ServerConfigStore.getNetworkLogUploadPeriod() == 0L
    }

    /**
     * Starts a measurement round unless one is running. Nulling all four lists restarts the
     * readiness checks in pingCallback.
     */
    fun checkNetworkState() {
        if (isPingSuspended) return
        // 先检查网络是否为断网网络问题
        when (NetworkUtils.instance.getNetworkType()) {
            AppState.ReadyState.instance, AppState.StoppedState.instance -> {
                if (NetworkSwitcher.instance.isNetworkReady && NetworkSwitcher.instance.currentNetType == 2) {
                    // 停止后台检查网络
                    NetworkSwitcher.instance.stopNetworkRequest()
                }
                // 进入ping
                isPingSuspended = true
                // 清空ping缓存
                primaryPingTimes = null
                secondaryPingTimes = null
                routePingTimes = null
                backupPingTimes = null

                // Measures the node itself and, through the trace, the first hop on the current
                // network.
                pingNodeHost(5)
                // ping 当前使用Host
                pingCurrentNode()
            }
            else -> {}
        }
    }

    /**
     * Decides whether to move traffic between networks 1 and 2. A game with netAutoChange 0 opts
     * out; a null game does not.
     */
    private fun handlePingResult(delay: Int, netType: Int) {
        if (currentGame != null && currentGame!!.netAutoChange == 0) {
            return
        }
        if (!AccelerationSettings.isDoubleChannelAccelerationEnabled(VPNApplication.context)) {
            if (!isPingSuspended) {
                NetworkSwitcher.instance.stopNetworkRequest()
            }
            return
        }
        // Only every pingInterval/2-th result is judged, unless isAdjusting forces the follow-up
        // result after a switch attempt.
        pingCounter += 2
        if (pingCounter % pingInterval == 0 || isAdjusting) {
            // ping已挂起
            if (isPingSuspended) return

            if (NetworkSwitcher.instance.isNetworkReady) {
                when (netType) {
                    // 蓝次序
                    1 -> {
                        upPingHistory.add(delay)
                        if (NetworkSwitcher.instance.lastNetType == 2) {

                            isAdjusting = false

                            // Example: the last network-2 delay is 90 and this delay is 60; the
                            // gain of 30 is at least 20, so network 1 is committed.
                            if (downPingHistory.size > 0 && downPingHistory[downPingHistory.size - 1] - delay >= lowPingThreshold) {
                                // 切换到绿色之下
                                NetworkSwitcher.instance.commitNetType()
                            } else {
                                NetworkSwitcher.instance.startNetworkRequest(false)
                            }
                        } else {
                            // ping当前之下
                            if (delay >= highPingThreshold) {

                                // Network 1 is slow: another network is requested, and undoing the
                                // counter step keeps the interval phase unchanged.
                                isAdjusting = true

                                NetworkSwitcher.instance.startNetworkRequest(true)

                                pingCounter -= 2
                            }
                        }
                    }
                    2 -> {
                        downPingHistory.add(delay)
                        if (NetworkSwitcher.instance.lastNetType == 1) {
                            isAdjusting = false
                            // Example: the last network-1 delay is 80 and this one is 70; a gain
                            // of 10 is below 20, so the request is dropped and nothing is
                            // committed.
                            if (upPingHistory.size > 0 && upPingHistory[upPingHistory.size - 1] - delay < lowPingThreshold) {
                                // 停绿色类型
                                NetworkSwitcher.instance.stopNetworkRequest()
                                return
                            }
                            NetworkSwitcher.instance.commitNetType()
                        } else if (delay >= highPingThreshold) {

                            // Network 2 is slow: the request is dropped and the node is pinged
                            // once, so the next result comes from the other network.
                            isAdjusting = true

                            NetworkSwitcher.instance.stopNetworkRequest()

                            pingNodeHost()

                            pingCounter -= 2
                        }
                    }
                }
            } else {
                // 在验证一次服务OVERRIDE
                syncRouteState()
            }
        }
    }

    /**
     * When the last and current network types differ, the request is brought back in line with the
     * last type: 1 stops the network request and 2 restarts it. This is skipped while a
     * measurement round is running.
     */
    fun syncRouteState() {
        if (!isPingSuspended) {
            if (NetworkSwitcher.instance.lastNetType != NetworkSwitcher.instance.currentNetType) {
                when (NetworkSwitcher.instance.lastNetType) {
                    // 蓝次序
                    1 -> {
                        NetworkSwitcher.instance.stopNetworkRequest()
                    }
                    2 -> {
                        NetworkSwitcher.instance.startNetworkRequest(false)
                    }
                }
            }
        }
    }

    /**
     * A frequency of 0 falls back to 60, which keeps pingCounter % pingInterval from dividing by
     * zero. The ping and differ values are used as they are.
     */
    fun loadPingConfig() {
        pingInterval = ChannelConfigStore.getFrequency()
        if (pingInterval == 0) {
            pingInterval = 60
        }
        highPingThreshold = ChannelConfigStore.getPing()
        lowPingThreshold = ChannelConfigStore.getDiffer()
    }

    fun isAcceleratingValue(): Boolean {
        return isAccelerating.value ?: false
    }

    fun isPrimaryReady(): Boolean {
        // && binds tighter than ||, so this is true once both lists exist, or at once when mobile
        // data with a VPN is not active and there is nothing to measure.
        return primaryPingTimes != null && secondaryPingTimes != null || !NetworkUtils.instance.isMobileDataAndVpnActive()
    }

    fun isBackupReady(): Boolean {
        // True once both lists exist, or at once when Wi-Fi is not connected.
        return routePingTimes != null && backupPingTimes != null || !NetworkUtils.instance.isWifiConnected()
    }

    fun isAllReady(): Boolean {
        return isBackupReady() && isPrimaryReady()
    }
}
