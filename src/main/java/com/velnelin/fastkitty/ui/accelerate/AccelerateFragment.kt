/*
 * Drives the acceleration screen for one game. It builds a VPN profile from the game and node
 * passed in, starts the connection through AccelerateManager, and moves the UI through connection
 * states as status strings arrive from VpnStatus. setViewState records the current state in
 * connectionState, and later decisions read that field: permission results, process loss and
 * teardown in onDestroy. Once connected, the start button offers registration, launches the game,
 * or runs a short timed countdown that launches it by itself. The listeners added in initData are
 * removed in onDestroy.
 */
package com.velnelin.fastkitty.ui.accelerate

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.game.RegisterGameResult
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.databinding.FragmentAccelerateBinding
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.entity.RegisterGame
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.BaseFragment
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.networkcheck.NetworkCheckActivity
import com.velnelin.fastkitty.ui.web.GPlayWebViewActivity
import com.velnelin.fastkitty.ui.web.WebViewActivity
import com.zjl.acceleratorloading.LoadingView
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus
import app.prefs2.AccelerationSettings
import app.prefs2.ServerConfigStore
import app.prefs2.VpnConfigBuilder
import app.accelerate.AccelerateManager
import app.accelerate.NetworkSwitcher
import app.model.state.ApiResult
import app.network.monitor.NetworkStateListener
import app.network.monitor.NetworkStateMonitor
import app.netutil.AppPreferences
import app.netutil.EventTracker
import app.netutil.NetworkUtils
import app.netutil.ToastUtils
import app.gplay.popup.GplayApplyPopup
import app.dialog.AccelerateHelpDialog
import app.dialog.CommonDialog
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Listens to app installs, VPN status changes and network state as well as UI clicks. Most paths
 * dereference game and vpnNode with !!, so it must be created through newInstance with both
 * arguments.
 */
class AccelerateFragment : BaseFragment<FragmentAccelerateBinding, AccelerateViewModel>(), AppInstallReceiver.InstallListener,
    VpnStatus.StateListener, NetworkStateListener {
    companion object {
        /**
         * Event name logged when the network-check entry opens its activity.
         */
        private const val NETWORK_CHECK_SHOW_EVENT = "accelerate_network_check_click"
        /**
         * Minimum gap in milliseconds between two accepted taps. Each guarded button keeps its own
         * last-click time and updates it even for dropped taps, so the gap is measured from the
         * previous tap, accepted or not.
         */
        private const val CLICK_THRESHOLD = 800

        /**
         * Packs the game and node under the keys "game" and "node", which preInit reads back.
         */
        fun newInstance(game: Game, vpnNode: VpnNode) = AccelerateFragment().also {
            val bundle = Bundle()
            bundle.putParcelable("game", game)
            bundle.putParcelable("node", vpnNode)
            it.arguments = bundle
        }
    }

    // 游戏
    private var game: Game? = null

    // VPN 节点
    private var vpnNode: VpnNode? = null

    // VPN 连接信息
    private var vpnConnection: VpnProfile? = null

    // VPN 连接状态
    private var connectionState = 0

    // 首次连接标记
    private var shouldCheckVpnPermission = true

    // VPN 重连次数
    private var reconnectCount = 1

    // 应用安装完成等广播注册
    private var installReceiver: AppInstallReceiver? = null

    // 进度定时器
    private var timerExecutor: ScheduledExecutorService? = null

    // 模拟进度值
    private var progressValue = 0

    /**
     * Message code the handler treats as countdown finished; stopProgress sends it.
     */
    private val progressMessageWhat = 1

    // 游戏自动启动标记
    private var autoStarting = false

    // 游戏注册信息
    private var registerGame: RegisterGame? = null

    // 注册弹窗
    private var channelPopup: GplayApplyPopup? = null

    // popup点击事件
    private val popupClickListener = View.OnClickListener { v ->
        if (v?.id == R.id.btn_go_order) {
            // 跳转至订阅弹窗
            EventTracker.trackEvent("accelerate_preregister_go_order_click", mapOf("game" to game!!.id.toString(), "name" to game!!.title))
            // Each popup button opens its page, with the registration's script, only when that URL
            // is non-empty, and dismisses the popup either way. registerGame and channelPopup are
            // set in showRegisterPopup before the popup can be tapped.
            if(registerGame!!.subscribe_url.isNotEmpty()) {
                context?.let {
                    GPlayWebViewActivity.start(it, registerGame!!.subscribe_url, jsCode = registerGame!!.js_code)
                }
            }
            channelPopup!!.dismissPopup()
        } else if (v?.id == R.id.btn_go_register) {
            // 跳转至注册
            EventTracker.trackEvent("accelerate_preregister_go_register_click", mapOf("game" to game!!.id.toString(), "name" to game!!.title))
            if (registerGame!!.register_url.isNotEmpty()) {
                context?.let {
                    GPlayWebViewActivity.start(it, registerGame!!.register_url, jsCode = registerGame!!.js_code)
                }
            }
            channelPopup!!.dismissPopup()
        }
    }

    /**
     * Main-looper handler, so the finish message updates views on the UI thread. gameType 1 and 3
     * get the registration label and every other type the launch label.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == progressMessageWhat) {
                when (vpnNode!!.gameType) {
                    1 -> {
                        updateStartButton("去注册")
                    }
                    2 -> {
                        updateStartButton("启动游戏")
                    }
                    3 -> {
                        updateStartButton("去注册")
                    }
                    else -> {
                        updateStartButton("启动游戏")
                    }
                }
            }
        }
    }

    /**
     * Ends any countdown display. It fills the bar to 100, clears autoStarting so the next
     * start-button tap launches instead of cancelling, and removes the button's drawables before
     * setting the label.
     */
    private fun updateStartButton(text: String) {
        binding.downloadProgress.visibility = View.VISIBLE
        binding.downloadProgress.progress = 100
        autoStarting = false
        binding.startGameButton.apply {
            setCompoundDrawables(null, null, null, null)
            this.text = text
        }
    }

    /**
     * Creates the timer only while none exists, so repeated entries into state 1 don't stack
     * tickers. The first tick runs at once, and each later one runs one second after the previous
     * tick ends.
     */
    private fun startProgressTimer() {
        if (timerExecutor == null) {
            timerExecutor = Executors.newSingleThreadScheduledExecutor()
            timerExecutor!!.scheduleWithFixedDelay(ProgressTicker(), 0, 1, TimeUnit.SECONDS)
        }
    }

    /**
     * Sends the finish message before shutting down, so the label is restored even when no timer
     * was running. Nulling the field lets startProgressTimer create a fresh executor later.
     */
    private fun stopProgress() {
        handler.sendEmptyMessage(progressMessageWhat)
        timerExecutor?.apply {
            shutdown()
            timerExecutor = null
        }
    }

    /**
     * Reads the arguments written by newInstance and registers the install receiver with this
     * fragment as its listener; onDestroy unregisters it.
     */
    override fun preInit() {
        arguments?.let {
            game = it.getParcelable("game")
            vpnNode = it.getParcelable("node")
        }
        activity?.let {
            val receiver = AppInstallReceiver.register(it)
            receiver.setOnInstallListener(this)
            installReceiver = receiver
        }
    }

    /**
     * Inflates the layout and wires the click handlers and view-model observers. The title falls
     * back to an empty string when no game was passed.
     */
    override fun createBinding(): FragmentAccelerateBinding {
        val binding = FragmentAccelerateBinding.inflate(layoutInflater)
        binding.titleBar.apply {
            setTitle(game?.title ?: "")
            setCustomIconOnClickListener(QuestionClickListener)
        }
        game?.apply {
            binding.accelerateStateView.setLogo(logo)
        }
        // Drops taps within 800 ms of the previous one before showing the stop confirmation.
        binding.stopButton.setOnClickListener(object : OnClickListener {
            private var lastClick = 0L
            override fun onClick(v: View) {
                val currentTimeMillis = System.currentTimeMillis()
                val diff = currentTimeMillis - lastClick
                lastClick = currentTimeMillis
                if (diff < 800) {
                    return
                }
                showStopDialog()
                EventTracker.trackEvent("accelerate_stop_click")
            }
        })
        // Tapping the state view acts like the start button but logs nothing. Type 1 fetches
        // registration info, and RegisterResultObserver opens the popup from the result. Types 2
        // and 3 launch the game, and any other type cancels a running countdown first.
        binding.accelerateStateView.setOnClickListener(object : LoadingView.OnClickListener {
            override fun onClick() {
                when (vpnNode!!.gameType) {
                    1 -> { // 注册
                        viewModel.loadGameRegisterInfo(game!!.id)
                    }
                    2 -> { // 启动
                        startGame()
                    }
                    3 -> {
                        startGame()
                    }
                    else -> {
                        stopProgress()
                        startGame()
                    }
                }
            }
        })
        binding.startGameButton.setOnClickListener(object: OnClickListener {
            private var lastClick = 0L
            override fun onClick(v: View) {
                val currentTimeMillis = System.currentTimeMillis()
                val diff = currentTimeMillis - lastClick
                lastClick = currentTimeMillis
                if (diff < CLICK_THRESHOLD) {
                    return
                }
                // Type 3 launches the game but logs the registration click event. For the
                // remaining types, a tap during the countdown cancels it instead of launching.
                if (vpnNode!!.gameType == 1) {
                    game!!.let {
                        viewModel.loadGameRegisterInfo(it.id)
                        EventTracker.trackEvent("accelerate_go_register_click", mapOf("game" to it.id.toString(), "name" to it.title))
                    }
                } else if (vpnNode!!.gameType == 2) {
                    startGame()
                } else if (vpnNode!!.gameType == 3) {
                    startGame()
                    game!!.let {
                        EventTracker.trackEvent("accelerate_go_register_click", mapOf("game" to it.id.toString(), "name" to it.title))
                    }
                } else {
                    if (autoStarting) {
                        stopProgress()
                        game!!.let {
                            EventTracker.trackEvent("accelerate_cancel_game_auto_starting", mapOf("game" to it.id.toString(), "name" to it.title))
                        }
                    } else {
                        startGame()
                    }
                }
            }
        })
        // Initial shows the loading indicator, Done hides it, and Failure hides it and shows the
        // error message; any other result leaves it unchanged.
        viewModel.loadState.observe(viewLifecycleOwner) {
            if (it == ApiResult.Initial) {
                showLoading()
            } else if (it == ApiResult.Done) {
                dismissLoading()
            } else if (it is ApiResult.Failure) {
                dismissLoading()
                ToastUtils.showMessage(it.apiError.message)
            }
        }
        // The observer gets the binding and this fragment so it can store the result and show the
        // popup over accelerateLayout.
        viewModel.registerResult.observe(viewLifecycleOwner, RegisterResultObserver(binding, this))
        // Reconnect and set-VPN both restart the connection with the existing profile through
        // showConnectionInfo.
        binding.reconnectButton.setOnClickListener(object: OnClickListener {
            private var lastClick = 0L
            override fun onClick(v: View) {
                val currentTimeMillis = System.currentTimeMillis()
                val diff = currentTimeMillis - lastClick
                lastClick = currentTimeMillis
                if (diff < CLICK_THRESHOLD) {
                    return
                }
                showConnectionInfo()
            }
        })
        binding.setVpnButton.setOnClickListener(object: OnClickListener {
            private var lastClick = 0L
            override fun onClick(v: View) {
                val currentTimeMillis = System.currentTimeMillis()
                val diff = currentTimeMillis - lastClick
                lastClick = currentTimeMillis
                if (diff < CLICK_THRESHOLD) {
                    return
                }
                showConnectionInfo()
            }
        })
        // Runs when the loading animation finishes: no network leads to state 4, otherwise state
        // 1, which starts acceleration. The flag is cleared only on the first completion, after
        // state 1 has had its chance to start the countdown, so later completions never
        // auto-launch. The help dialog is offered only then, and only if the state ended at 1.
        binding.accelerateStateView.setOnCompleteListener(object : LoadingView.OnCompleteListener {
            override fun onComplete() {
                if (!NetworkUtils.isNetworkAvailable()) {
                    setViewState(4)
                } else {
                    setViewState(1)
                }
                if (shouldCheckVpnPermission) {
                    shouldCheckVpnPermission = false
                    if (connectionState == 1) {
                        showTipDialog()
                    }
                }
            }
        })
        binding.accelerateChannel.setOnClickListener(object : OnClickListener {
            private var lastClick = 0L
            override fun onClick(v: View) {
                val currentTimeMillis = System.currentTimeMillis()
                val diff = currentTimeMillis - lastClick
                lastClick = currentTimeMillis
                if (diff < CLICK_THRESHOLD) {
                    return
                }

                // The prompt is offered only when the switcher is ready and dual-channel mode is
                // still off. A game with netAutoChange 0 also skips it; a null game passes this
                // check.
                if (!NetworkSwitcher.isNetworkReady
                    || AccelerationSettings.isDoubleChannelAccelerationEnabled(VPNApplication.context)) {
                    return
                }

                game?.let {
                    if (it.netAutoChange == 0) {
                        return
                    }
                }

                EventTracker.trackEvent("accelerate_open_two_channel_dialog_click")
                CommonDialog(v.context,
                    content = v.context.getString(R.string.accelerate_two_channel_open_prompt),
                    cancelText = v.context.getString(R.string.accelerate_two_channel_negative_text),
                    confirmText = v.context.getString(R.string.accelerate_two_channel_open_text)
                )
                    .apply {
                        // Confirm turns dual-channel mode on and refreshes the label at once;
                        // cancel only logs.
                        setCallback(object : CommonDialog.Callback() {
                            override fun onConfirm() {
                                AccelerationSettings.setDoubleChannelAcceleration(VPNApplication.context, true)
                                updateChannelView()
                                EventTracker.trackEvent("two_channel_dialog_switch", mapOf("switch" to "on"))
                            }

                            override fun onCancel() {
                                EventTracker.trackEvent("two_channel_dialog_switch", mapOf("switch" to "off"))
                            }
                        })
                        setConfirmTextColor(Color.parseColor("#2C7DFB"))
                    }
                    .show()
            }
        })

        binding.networkCheckLayout.setOnClickListener(object: OnClickListener {
            private var lastClick = 0L
            override fun onClick(v: View){
                val currentTimeMillis  = System.currentTimeMillis()
                val diff = currentTimeMillis - lastClick
                lastClick = currentTimeMillis
                if (diff < CLICK_THRESHOLD) {
                    return
                }
                // Opens the network check only while the networkChange value is true; a null or
                // false value ignores the tap.
                if (AccelerateManager.networkChange.value == true) {
                    v.context?.let {
                        NetworkCheckActivity.start(it, game!!, vpnNode!!)
                        EventTracker.trackEvent(NETWORK_CHECK_SHOW_EVENT)
                    }
                }
            }
        })
        return binding
    }

    /**
     * Stateless singleton shared by every instance. It opens the question page only when the
     * configured URL is non-empty, but logs the tap either way.
     */
    object QuestionClickListener: OnClickListener {
        override fun onClick(v: View) {
            val normalQuestionUrl = ServerConfigStore.getNormalQuestionUrl()
            if (normalQuestionUrl.isNotEmpty()) {
                val context = v.context
                WebViewActivity.start(context, normalQuestionUrl)
            }
            EventTracker.trackEvent("accelerate_question_entrance_click")
        }
    }

    /**
     * Games with a URL open it in a web view, and the rest launch their installed package by
     * launch intent. Any exception from startActivity shows the failure toast instead of the
     * success one. Nothing happens when the fragment has no activity or no game.
     */
    private fun startGame() {
        game?.let {
            EventTracker.trackEvent(
                "accelerate_start_game_click",
                mapOf("game" to it.id.toString(), "name" to it.title)
            )
            val url = it.url
            if (url.isNullOrEmpty()) {
                val activity = activity
                if (activity != null) {
                    val intent = activity.packageManager.getLaunchIntentForPackage(it.packageName)
                    try {
                        activity.startActivity(intent)
                        ToastUtils.showMessage("云帆助手正在为您加速")
                    } catch (e: Exception) {
                        ToastUtils.showMessage("游戏打开失败，请检查游戏是否安装！")
                    }
                }
            } else {
                val activity = activity
                if (activity != null) {
                    WebViewActivity.start(activity, url)
                }
            }
        }
    }

    /**
     * Scoped to this fragment, so the view model lives as long as the fragment does.
     */
    override fun createViewModel(): AccelerateViewModel {
        return ViewModelProvider(this).get(AccelerateViewModel::class.java)
    }

    /**
     * Observers are bound to the view lifecycle. If acceleration is already running, its current
     * profile is reused, the first-run flag is cleared and the state view jumps to complete.
     * Otherwise the next CONNECTED is marked as coming from this launch, and a new profile is
     * built and connected. The status and network listeners are added last.
     */
    override fun initData() {
        AccelerateManager.delayLiveData.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(integer: Int) {
                // Shows the raw delay next to the value computeNextDelay derives from it.
                binding.delayView.text = integer.toString()
                binding.upView.text = AccelerateManager
                    .computeNextDelay(integer).toString()
            }
        })
        updateChannelView()
        // The channel label is re-evaluated on every message update as well as once above.
        AccelerateManager.messageLiveData.observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(s: String?) {
                binding.accelerateTimeView.text = s
                // 刷新加速通道显示
                updateChannelView()
            }
        })
        if (AccelerateManager.isAcceleratingValue()) {
            shouldCheckVpnPermission = false
            vpnConnection = AccelerateManager.currentProfile
            binding.accelerateStateView.setState("complete")
        } else {
            // Tells handleVpnState to apply the full state-1 UI, including the countdown, on the
            // next CONNECTED; it clears the flag afterwards.
            AccelerateManager.isUseLaunchVpn = true
            shouldCheckVpnPermission = true
            vpnConnection = connectVpn()
            showConnectionInfo()
        }
        VpnStatus.addStateListener(this)
        NetworkStateMonitor.register(this)
    }

    /**
     * Returns null only when there is no node. The profile is named after the game's title and
     * given the game's package name, so game must be non-null whenever a node is. It is added to
     * the profile list and saved only while an activity is attached, but it is returned either
     * way.
     */
    private fun connectVpn(): VpnProfile? {
        if (vpnNode != null) {
            val profileName = game!!.title
            val profile = VpnConfigBuilder.buildVpnConfig(
                vpnNode!!.host,
                vpnNode!!.port,
                vpnNode!!.username,
                vpnNode!!.password,
                profileName,
                game!!.packageName,
                vpnNode!!.routeList,
                vpnNode!!.type,
                vpnNode!!.protocol,
                vpnNode!!.dnsList,
                vpnNode!!.vpnConfig
            )
            val activity = activity
            if (activity != null) {
                ProfileManager.getInstance(activity).addProfile(profile)
                ProfileManager.getInstance(activity).saveProfileList(activity)
            }
            return profile
        }
        return null
    }

    /**
     * Resets the UI to state 0 and asks AccelerateManager to connect the stored profile. With no
     * activity or no profile, only the UI changes.
     */
    private fun showConnectionInfo() {
        setViewState(0)
        activity?.apply {
            vpnConnection?.let {
                AccelerateManager.connectProfile(this, it)
            }
        }
    }

    /**
     * Toggles the view groups for one state and sets the state view's mode. connectionState is
     * written after the branch runs, so code inside a branch still sees the previous state. State
     * 1 starts acceleration each time it is entered, and state 4 cancels any countdown while
     * showing the network-error group.
     */
    private fun setViewState(state: Int) {
        when (state) {
            0 -> {
                binding.connectedGroup.visibility = View.GONE
                binding.noVpnGroup.visibility = View.GONE
                binding.vpnOccupiedGroup.visibility = View.GONE
                binding.networkErrorGroup.visibility = View.GONE
                binding.connectingTip.visibility = View.VISIBLE
                binding.reconnectButton.visibility = View.GONE
                binding.connectedButtonGroup.visibility = View.GONE
                binding.accelerateStateView.setState("loading")
            }
            1 -> {
                handleGameType()
                binding.connectingTip.visibility = View.GONE
                binding.noVpnGroup.visibility = View.GONE
                binding.networkErrorGroup.visibility = View.GONE
                binding.reconnectButton.visibility = View.GONE
                binding.connectedGroup.visibility = View.VISIBLE
                binding.connectedButtonGroup.visibility = View.VISIBLE
                AccelerateManager.startAccelerate(vpnConnection!!, game!!, vpnNode!!)
                // The countdown starts only before the first completion has cleared the flag, and
                // only when the setting is on, gameType is 0 and the network is up.
                if (shouldCheckVpnPermission && AccelerationSettings.isAcceleratedStartGame(requireActivity())) {
                    if (vpnNode!!.gameType == 0 && NetworkUtils.isNetworkAvailable()) {
                        startProgressTimer()
                    }
                }
            }
            2 -> {
                binding.connectingTip.visibility = View.GONE
                binding.networkErrorGroup.visibility = View.GONE
                binding.connectedButtonGroup.visibility = View.GONE
                binding.noVpnGroup.visibility = View.VISIBLE
                binding.reconnectButton.visibility = View.VISIBLE
                binding.accelerateStateView.setState("error")
            }
            3 -> {
                binding.connectedGroup.visibility = View.GONE
                binding.connectingTip.visibility = View.GONE
                binding.networkErrorGroup.visibility = View.GONE
                binding.connectedButtonGroup.visibility = View.GONE
                binding.vpnOccupiedGroup.visibility = View.VISIBLE
                binding.reconnectButton.visibility = View.VISIBLE
                binding.accelerateStateView.setState("error")
            }
            4 -> {
                stopProgress()
                binding.connectedGroup.visibility = View.GONE
                binding.connectingTip.visibility = View.GONE
                binding.reconnectButton.visibility = View.GONE
                binding.noVpnGroup.visibility = View.GONE
                binding.connectedButtonGroup.visibility = View.VISIBLE
                binding.networkErrorGroup.visibility = View.VISIBLE
                binding.accelerateStateView.setState("complete")
            }
            5 -> {
                handleGameType()
                binding.connectingTip.visibility = View.GONE
                binding.noVpnGroup.visibility = View.GONE
                binding.networkErrorGroup.visibility = View.GONE
                binding.reconnectButton.visibility = View.GONE
                binding.connectedGroup.visibility = View.VISIBLE
                binding.connectedButtonGroup.visibility = View.VISIBLE
            }
        }
        connectionState = state
    }

    /**
     * Result 0 matters only in state 4, where it switches to this node. If nothing is accelerating
     * afterwards, the loader is reset and the connection restarts; otherwise state 5 shows the
     * connected layout without starting acceleration again. Result 1 moves to state 4, and other
     * results are ignored.
     */
    override fun onVpnPermissionResult(result: Int) {
        when (result) {
            0 -> {
                if (connectionState == 4) {
                    AccelerateManager.switchNode(game!!, vpnNode!!)
                    if (!AccelerateManager.isAcceleratingValue()) {
                        binding.accelerateStateView.reset()
                        showConnectionInfo()
                    } else {
                        setViewState(5)
                    }
                }
            }
            1 -> setViewState(4)
            else -> {}
        }
    }

    /**
     * Forwards every status to handleVpnState on the activity's UI thread, since that method
     * touches views.
     */
    override fun updateState(status: String?, message: String?, resid: Int, level: ConnectionStatus, intent: Intent?) {
        requireActivity().runOnUiThread(object : Runnable {
            override fun run() {
                handleVpnState(status, message)
            }
        })
    }

    override fun setConnectedVPN(uuid: String?) {
    }

    /**
     * Maps status strings to loader progress: config generation 10, wait 20, auth 50, get config
     * 60, assign IP 80 and add routes 90. CONNECTED jumps to 100, or straight to complete if no
     * progress was shown yet. Unlisted statuses are ignored.
     */
    private fun handleVpnState(status: String?, message: String?) {
        when (status) {
            "CONNECTED" -> {
                // A CONNECTED not preceded by this screen's launch only restarts acceleration and
                // records state 1 without redrawing. The one following initData's launch takes the
                // full state-1 path.
                if (!AccelerateManager.isUseLaunchVpn) {
                    AccelerateManager.startAccelerate(vpnConnection!!, game!!, vpnNode!!)
                    connectionState = 1
                } else {
                    setViewState(1)
                }
                AccelerateManager.isUseLaunchVpn = false
                if (binding.accelerateStateView.progress > 0) {
                    binding.accelerateStateView.setProgress(100)
                } else {
                    binding.accelerateStateView.setState("complete")
                }
            }
            "RECONNECTING" -> {
                // reconnectCount starts at 1, so the error toast shows on the 3rd, 6th, 9th and
                // later reconnects in this fragment's lifetime.
                if (reconnectCount % 3 == 0) {
                    ToastUtils.showMessage(getString(R.string.vpn_connect_error))
                }
                reconnectCount++
            }
            "WAIT" -> {
                binding.accelerateStateView.setProgress(20)
                setViewState(0)
            }
            "AUTH" -> {
                binding.accelerateStateView.setProgress(50)
            }
            "GET_CONFIG" -> {
                binding.accelerateStateView.setProgress(60)
            }
            "ASSIGN_IP" -> {
                binding.accelerateStateView.setProgress(80)
            }
            "ADD_ROUTES" -> {
                binding.accelerateStateView.setProgress(90)
            }
            "EXITING" -> {
                activity?.finish()
            }
            "USER_VPN_PERMISSION_CANCELLED" -> {
                // In state 4 a cancelled permission leaves the screen as it is; otherwise state 2
                // shows the reconnect button.
                if (connectionState != 4) {
                    setViewState(2)
                }
            }
            "NOPROCESS" -> {
                // Acts only on a non-empty message outside state 4. A connected screen (state 1 or
                // 5) stops acceleration and closes; any other state shows state 3 with the
                // reconnect button.
                message?.apply {
                    if (isNotEmpty()) {
                        if (connectionState != 4) {
                            if (connectionState == 1 || connectionState == 5) {
                                AccelerateManager.stopAccelerate()
                                activity?.finish()
                            } else {
                                setViewState(3)
                            }
                        }
                    }
                }
            }
            "VPN_GENERATE_CONFIG" -> {
                // Starting a new config without a network goes to state 4 instead of the loading
                // state.
                if (NetworkUtils.isNetworkAvailable()) {
                    binding.accelerateStateView.setProgress(10)
                    setViewState(0)
                } else {
                    setViewState(4)
                }
            }
        }
    }

    /**
     * Shows the dual-channel label when the switcher is ready, the setting is on and the game
     * allows it (null game, or netAutoChange not 0). Otherwise it shows the single-channel label,
     * with an arrow icon only when the switcher is ready and the game allows it. Bounds are set
     * because setCompoundDrawables uses the drawable's own bounds.
     */
    private fun updateChannelView() {
        if (
            NetworkSwitcher.isNetworkReady
            && AccelerationSettings.isDoubleChannelAccelerationEnabled(VPNApplication.context)
            && (game == null || (game != null && game?.netAutoChange != 0))
        ) {
            binding.accelerateChannel.text = getString(R.string.two_channel_accelerate_text)
            binding.accelerateChannel.setCompoundDrawables(null, null, null, null)
        } else {
            binding.accelerateChannel.text = getString(R.string.one_channel_accelerate_text)
            if (NetworkSwitcher.isNetworkReady && (game == null || (game?.netAutoChange != 0))) {
                val drawable = resources.getDrawable(R.drawable.icon_dual_channel_arrow)
                drawable.bounds.set(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                binding.accelerateChannel.setCompoundDrawables(drawable, null, null, null)
            } else {
                binding.accelerateChannel.setCompoundDrawables(null, null, null, null)
            }
        }
    }

    /**
     * Same label choice as the handler, with one exception. For other types, while the first-run
     * countdown may still start, the label is left alone, and stopProgress sets it when the
     * countdown ends or is cancelled.
     */
    private fun handleGameType() {
        if (vpnNode!!.gameType == 1) { // 1 注册
            updateStartButton("去注册")
        } else if (vpnNode!!.gameType == 2) { // 2 启动
            updateStartButton("启动游戏")
        } else if (vpnNode!!.gameType == 3) {
            updateStartButton("去注册")
        } else {
            if (shouldCheckVpnPermission && AccelerationSettings.isAcceleratedStartGame(requireActivity())) {
                return
            }
            updateStartButton("启动游戏")
        }
    }

    /**
     * Shows the help dialog only while the stored count is below 3, so counts 0, 1 and 2 pass;
     * each display increments the count.
     */
    private fun showTipDialog() {
        if (AppPreferences.getShowAccelerateHelpDialog() && AppPreferences.getAccHelpDialogShowTimes() < 3) {
            activity?.apply {
                AccelerateHelpDialog(this).show()
                AppPreferences.setAccHelpDialogShowTimes(AppPreferences.getAccHelpDialogShowTimes() + 1)
            }
        }
    }

    /**
     * Nothing happens when no profile exists. Confirming stops acceleration and finishes the
     * activity.
     */
    private fun showStopDialog() {
        vpnConnection?.let {
            activity?.let { activity ->
                CommonDialog(activity, content = "停止加速可能会导致游戏断连", confirmText = "停止加速").apply {
                    setCallback(object : CommonDialog.Callback() {
                        override fun onConfirm() {
                            AccelerateManager.stopAccelerate()
                            activity.finish()
                        }
                    })
                }.show()
            }
        }
    }

    /**
     * Stops acceleration unless the screen reached state 1 or 5, or is in state 4 while
     * acceleration still runs. For example, leaving during state 0 stops it, as does state 4 with
     * nothing accelerating. isStopRequested is cleared before the stop, and the install receiver
     * is unregistered only while an activity is still attached.
     */
    override fun onDestroy() {
        if ((connectionState != 1 && connectionState != 5 && connectionState != 4)
            || (!AccelerateManager.isAcceleratingValue() && connectionState == 4)
        ) {
            AccelerateManager.isStopRequested = false
            AccelerateManager.stopAccelerate()
        }
        NetworkStateMonitor.unregister(this)
        VpnStatus.removeStateListener(this)
        super.onDestroy()
        activity?.let { activity ->
            installReceiver?.let {
                AppInstallReceiver.unregister(activity, it)
            }
        }
    }

    /**
     * Leaving the screen cancels any pending auto-launch and restores the button label.
     */
    override fun onStop() {
        super.onStop()
        stopProgress()
    }


    /**
     * Runs on the timer thread and adds 33 per tick, snapping to 100 at 99 or more: 33, 66, then
     * 99 becomes 100. The next tick stops the timer and launches on the UI thread. autoStarting is
     * set on every tick, so a start-button tap cancels instead of launching.
     */
    private inner class ProgressTicker : Runnable {
        override fun run() {
            autoStarting = true
            if (progressValue >= 100) {
                requireActivity().runOnUiThread {
                    stopProgress()
                    startGame()
                }
            } else {
                progressValue += 33
                if (progressValue >= 99) {
                    progressValue = 100
                }
                // Copied into a local so the posted UI update shows this tick's value rather than
                // a later one.
                val value = progressValue
                handler.post {
                    binding.downloadProgress.visibility = View.VISIBLE
                    binding.downloadProgress.progress = value
                }
            }
        }
    }

    /**
     * Stores the result's data only when the result is non-null, then tries to show the popup. A
     * null result re-shows the last stored registration, and nothing appears if none was ever
     * stored.
     */
    class RegisterResultObserver(private val binding: FragmentAccelerateBinding, private val fragment: AccelerateFragment): Observer<RegisterGameResult> {
        override fun onChanged(result: RegisterGameResult?) {
            if (result != null) {
                fragment.registerGame = result.data
            }
            fragment.showRegisterPopup(binding.accelerateLayout)
        }
    }

    /**
     * Builds a new popup with the registration hint each time and shows it at the bottom only
     * while the activity exists and is not finishing.
     */
    private fun showRegisterPopup(view: View) {
        registerGame?.let {
            channelPopup = GplayApplyPopup(view.context, popupClickListener, it.register_hint)
            if (activity != null && !requireActivity().isFinishing) {
                channelPopup?.showAtLocation(binding.accelerateLayout, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    /**
     * Any package install, whatever its name, opens the main activity with a "from" extra naming
     * this screen.
     */
    override fun onAppInstalled(packageName: String) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("from", "AccelerateActivity")
        startActivity(intent)
    }

    override fun onAppUninstalled(packageName: String) {
    }
}
