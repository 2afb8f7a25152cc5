/*
 * Shows the outcome of a network check for the chosen game and lets the user start the game or
 * register for it. preInit picks a network mode (0, 1, 2 or 4) and turns the AccelerateManager
 * ping arrays into per-hop delay fields. createBinding then reads that mode and those fields to
 * request a server verdict, fill the delay views and draw the latency chart. The start button
 * either launches the game or, for node.gameType 1, fetches registration data whose observer opens
 * a popup with subscribe and register links. A retry tap is passed back to the host through
 * NetworkCheckStatusListener.
 */
package com.velnelin.fastkitty.ui.networkcheck

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.accelerate.AccelerateManager
import app.accelerate.ChartHelper
import app.accelerate.NetworkSwitcher
import app.gplay.popup.GplayApplyPopup
import app.model.state.ApiResult
import app.netutil.AppState
import app.netutil.EventTracker
import app.netutil.NetworkUtils
import app.netutil.StringUtils
import app.netutil.ToastUtils
import app.prefs2.AccelerationSettings
import app.prefs2.ServerConfigStore
import com.github.mikephil.charting.charts.LineChart
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.api.game.RegisterGameResult
import com.velnelin.fastkitty.api.networkcheck.NetstateResult
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.databinding.FragmentNetworkCheckedBinding
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.entity.RegisterGame
import com.velnelin.fastkitty.ui.BaseFragment
import com.velnelin.fastkitty.ui.web.GPlayWebViewActivity
import com.velnelin.fastkitty.ui.web.WebViewActivity
import com.velnelin.fastkitty.view.DataAccelerateView
import com.velnelin.fastkitty.view.WifiAccelerateView
import com.velnelin.fastkitty.view.WifiAndDataAccelerateView
import kotlin.math.max

/**
 * Constructor arguments are held for the fragment's lifetime: the listener gets retry taps, game
 * supplies id, title, url and package for launching and registration lookup, and node.gameType
 * picks the start button's label and behaviour.
 */
class NetworkCheckedFragment(
        private val onNetworkCheckStatusBtnClickListener: NetworkCheckStatusListener,
        private val game: Game,
        private val node: VpnNode
) : BaseFragment<FragmentNetworkCheckedBinding, NetworkCheckedViewModel>() {

    companion object {
        /**
         * Forwards the three arguments to the constructor unchanged.
         */
        fun newInstance(
                onNetworkCheckStatusBtnClickListener: NetworkCheckStatusListener,
                game: Game,
                node: VpnNode
        ): NetworkCheckedFragment {
            return NetworkCheckedFragment(onNetworkCheckStatusBtnClickListener, game, node)
        }
    }

    /**
     * Implemented by the host; onRetryClicked runs when the retest button is tapped, and the
     * fragment does nothing else on that tap.
     */
    interface NetworkCheckStatusListener {
        fun onRetryClicked()
    }

    /**
     * Inflated from dialog_network_instruct in initInstructPopup; used only as the content of
     * popup.
     */
    private lateinit var networkInstructView: View

    /**
     * Must be set by initInstructPopup before openInstructPopup runs, or the lateinit access
     * throws.
     */
    private lateinit var popup: PopupWindow

    /**
     * Set by the popup's dismiss listener; openInstructPopup ignores taps within 500 ms after it,
     * so a tap outside the popup that dismisses it does not reopen it straight away.
     */
    private var lastPopupTime: Long = 0L

    /**
     * Set in preInit to 1 (Wi-Fi), 2 (data), 4 (both channels) or 0; every branch that switches on
     * it treats 0 and any other value like 1.
     */
    private var networkType = 0

    /**
     * Wi-Fi delays are set by updateWifiPing; if that method returns early they keep these
     * defaults, so the chart scale falls back to 10 * 2 = 20.
     */
    private var wifiGatewayPing = 0

    private var wifiOperatorDelay = 0

    private var wifiDetectionPing = 10

    /**
     * Mobile delays are set by updateMobilePing with the same defaults and fallback as the Wi-Fi
     * fields.
     */
    private var mobileGatewayPing = 0

    private var mobileOperatorDelay = 0

    private var mobileDetectionPing = 10

    /**
     * Grid count passed as the last argument of every ChartHelper.setAxisRange call.
     */
    private val chartGridCount = 10

    /**
     * Axis value used instead of a ping-based one when the plotted ping array is empty.
     */
    private val chartDefaultValue = 20f

    /**
     * Passed unchanged as the second argument of every setAxisRange call; nothing reassigns it.
     */
    private var chartBaseline = 0f

    /**
     * Upper bound on x points: real samples past the fifth are dropped, and placeholder charts
     * always get x values 0..4.
     */
    private val chartPointCount = 5

    /**
     * Number of 500 ms placeholder values in a series that has no samples, so it lines up with the
     * five placeholder x points.
     */
    private val chartSeriesSize = 5

    /**
     * Filled by RegisterGameObserver and read by showRegisterHint and registerHintClickListener;
     * stays null until a registration result arrives.
     */
    private var registerGame: RegisterGame? = null

    /**
     * A new popup is built on every showRegisterHint call; the click listener dismisses whichever
     * one is current.
     */
    private var registerHintPopup: GplayApplyPopup? = null

    /**
     * Handles both buttons of the registration popup: the order button opens subscribe_url and the
     * register button opens register_url, each in GPlayWebViewActivity with the same js_code. An
     * empty URL skips navigation, but the popup is still dismissed.
     */
    private val registerHintClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v?.id == R.id.btn_go_order) {
                registerGame!!.apply {
                    // 跳转订阅地址
                    if (subscribe_url.isNotEmpty()) {
                        context?.let {
                            GPlayWebViewActivity.start(it, subscribe_url, jsCode = js_code)
                        }
                    }
                }
                registerHintPopup!!.dismissPopup()
            } else if (v?.id == R.id.btn_go_register) {
                registerGame!!.apply {
                    // 跳转注册地址
                    if (register_url.isNotEmpty()) {
                        context?.let {
                            GPlayWebViewActivity.start(it, register_url, jsCode = js_code)
                        }
                    }
                }
                registerHintPopup!!.dismissPopup()
            }
        }
    }

    /**
     * Mobile delays come from two arrays: the largest secondary ping is the base-station delay,
     * the largest primary ping is the full detection delay, and the difference is the operator
     * delay. Example: secondary [12, 30, 18] and primary [80, 95] give gateway 30, detection 95
     * and operator 65. If either array is null the method returns and the fields keep their
     * earlier values.
     */
    private fun updateMobilePing() {
        try {
            val routePingTimes = AccelerateManager.secondaryPingTimes ?: return
            val primaryPingTimes = AccelerateManager.primaryPingTimes ?: return
            // The running maximum starts at 0, so an empty or all-negative array gives 0, which
            // moves the gateway value onto the random branch below.
            var iRoutePing = 0
            for (i in routePingTimes.indices) {
                if (routePingTimes[i] >= iRoutePing) {
                    iRoutePing = routePingTimes[i]
                }
            }
            var iPrimaryPing = 0
            for (i in primaryPingTimes.indices) {
                if (primaryPingTimes[i] >= iPrimaryPing) {
                    iPrimaryPing = primaryPingTimes[i]
                }
            }
            if (iRoutePing > 0) {
                mobileGatewayPing = iRoutePing
            } else {
                mobileGatewayPing = (1..10).random()
            }
            // If detection is not larger than gateway, for example 20 against 30 giving -10, the
            // operator delay is shown as 500 instead of zero or a negative value.
            mobileOperatorDelay = iPrimaryPing - iRoutePing
            if (mobileOperatorDelay <= 0) {
                mobileOperatorDelay = 500
            }
            mobileDetectionPing = iPrimaryPing
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same calculation as updateMobilePing, but for Wi-Fi: the backup array's maximum is the
     * router delay and the route array's maximum is the detection delay. Example: backup [4, 9]
     * and route [40, 55] give gateway 9, detection 55 and operator 46.
     */
    private fun updateWifiPing() {
        try {
            val backupPingTimes = AccelerateManager.backupPingTimes ?: return
            val routePingTimes = AccelerateManager.routePingTimes ?: return
            var iBackupPing = 0
            for (i in backupPingTimes.indices) {
                if (backupPingTimes[i] >= iBackupPing) {
                    iBackupPing = backupPingTimes[i]
                }
            }
            var iRoutePing = 0
            for (i in routePingTimes.indices) {
                if (routePingTimes[i] >= iRoutePing) {
                    iRoutePing = routePingTimes[i]
                }
            }
            if (iBackupPing > 0) {
                wifiGatewayPing = iBackupPing
            } else {
                wifiGatewayPing = (1..10).random()
            }
            wifiOperatorDelay = iRoutePing - iBackupPing
            if (wifiOperatorDelay <= 0) {
                wifiOperatorDelay = 500
            }
            wifiDetectionPing = iRoutePing
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the view model for the server's verdict using the ping samples for the current mode,
     * each array joined into a string by StringUtils.joinIntegers. An empty joined string means no
     * samples, and then no request is made, so netState never fires for that mode. Only mode 4
     * with the double-channel setting enabled passes 1 as the third argument; every other path
     * passes 0.
     */
    private fun startNetworkCheck() {
        when (networkType) {
            1 -> { //Wi-Fi加速
                val routePings = AccelerateManager.routePingTimes!!
                val routePingString = StringUtils.joinIntegers(routePings)
                if (routePingString != "") {
                    viewModel.loadNetState(routePingString, "", 0)
                }
            }
            2 -> { //数据加速
                val primaryPings = AccelerateManager.primaryPingTimes!!
                val primaryPingString = StringUtils.joinIntegers(primaryPings)
                if (primaryPingString != "") {
                    viewModel.loadNetState("", primaryPingString, 0)
                }
            }
            4 -> { //双通道加速
                val routePings = AccelerateManager.routePingTimes!!
                val routePingString = StringUtils.joinIntegers(routePings)
                val primaryPings = AccelerateManager.primaryPingTimes!!
                val primaryPingString = StringUtils.joinIntegers(primaryPings)
                // In mode 4 one of the two strings may be empty; the request is still sent with
                // that side as "".
                if (routePingString != "" || primaryPingString != "") {
                    // Without an attached context the double-channel setting can't be read, so no
                    // request is sent.
                    context?.let {
                        if (AccelerationSettings.isDoubleChannelAccelerationEnabled(it)) { //双通道加速
                            viewModel.loadNetState(routePingString, primaryPingString, 1)
                        } else {
                            viewModel.loadNetState(routePingString, primaryPingString, 0)
                        }
                    }
                }
            }
            else -> {
                val routePings = AccelerateManager.routePingTimes!!
                val routePingString = StringUtils.joinIntegers(routePings)
                if (routePingString != "") {
                    viewModel.loadNetState(routePingString, "", 0)
                }
            }
        }
    }

    /**
     * Builds the instruction popup once; touches outside dismiss it, and the transparent
     * background drawable is set alongside that outside-touch flag.
     */
    private fun initInstructPopup() {
        networkInstructView = layoutInflater.inflate(R.layout.dialog_network_instruct, null)
        popup = PopupWindow(networkInstructView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // On each dismissal, records the time for the 500 ms reopen guard and turns the arrow
            // icon back to point down.
            setOnDismissListener {
                lastPopupTime = System.currentTimeMillis()
                if (!popup.isShowing) {
                    binding.ivNetworkInstruct.setImageResource(R.drawable.ic_arrow_down)
                }
            }
        }
    }

    /**
     * Logs a start-game event with the game id and title, then opens the game. A game with no url
     * is started through its package's launch intent, and any exception from startActivity shows
     * the failure toast instead of the success toast. A game with a url opens that url in
     * WebViewActivity.
     */
    private fun launchGame() {
        val gameId = game.id
        val gameName = game.title
        EventTracker.trackEvent(
                "accelerate_start_game_click", mapOf(
                "game" to gameId.toString(),
                "name" to gameName
        )
        )
        game.url.apply {
            if (isNullOrEmpty()) {
                activity?.run {
                    val intent = packageManager.getLaunchIntentForPackage(game.packageName)
                    try {
                        startActivity(intent)
                        ToastUtils.showMessage("星云加速器正在为您加速")
                    } catch (e: Exception) {
                        ToastUtils.showMessage("游戏打开失败，请检查游戏是否安装！")
                    }
                }
            } else {
                activity?.run {
                    WebViewActivity.start(this, this@apply)
                }
            }
        }
    }

    /**
     * Resets AccelerateManager's ping suspension and syncs route state, then chooses networkType.
     * Switcher type 3 is refined through NetworkUtils: ReadyState gives 1, StoppedState gives 2,
     * anything else 0. Switcher type 4 gives 4, and every other type gives 0. Both update methods
     * run last, so the delay fields are ready for createBinding.
     */
    override fun preInit() {
        AccelerateManager.isPingSuspended = false
        AccelerateManager.syncRouteState()
        networkType = if (NetworkSwitcher.getNetworkType() == 3) {
            when (NetworkUtils.getNetworkType()) {
                AppState.ReadyState -> {
                    1
                }
                AppState.StoppedState -> {
                    2
                }
                else -> {
                    0
                }
            }
        } else if (NetworkSwitcher.getNetworkType() == 4) { //双通道加速
            4
        } else 0
        updateWifiPing()
        updateMobilePing()
    }

    /**
     * Sends the chart to the drawer for networkType; modes 0 and 1 both use the Wi-Fi chart.
     */
    private fun drawChart(lineChart: LineChart) {
        when (networkType) {
            1 -> { //Wi-Fi加速
                drawWifiChart(lineChart)
            }
            2 -> { //数据加速
                drawDataChart(lineChart)
            }
            4 -> { //双通道加速
                drawWifiAndDataChart(lineChart)
            }
            else -> {
                drawWifiChart(lineChart)
            }
        }
    }

    /**
     * Draws two series in a fixed order, route (Wi-Fi) first and primary (data) second, which
     * matches the order of the colour and legend lists below. An empty array becomes five 500
     * values, and a non-empty one keeps at most its first five samples. When both have samples,
     * count is the smaller of 5 and the longer array's size. For example, route with 7 samples and
     * primary with 3 gives x 0..4, five route points and three primary points.
     */
    private fun drawWifiAndDataChart(lineChart: LineChart) {
        val helper = ChartHelper(lineChart)
        val x = ArrayList<Float>()
        val y = ArrayList<ArrayList<Float>>()
        val color = ArrayList<Int>()
        val legend = ArrayList<String>()
        // Both arrays empty: x is 0..4 and both series are placeholders.
        if (AccelerateManager.routePingTimes!!.size == 0 && AccelerateManager.primaryPingTimes!!.size == 0) {
            for (i in 0 until chartPointCount) {
                x.add(i.toFloat())
            }
            for (i in 0 until 2) {
                val dataList = ArrayList<Float>()
                for (j in 0 until chartSeriesSize) {
                    dataList.add(500f)
                }
                y.add(dataList)
            }
        } else if (AccelerateManager.routePingTimes!!.size == 0) {
            for (i in 0 until chartPointCount) {
                x.add(i.toFloat())
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for (j in 0 until chartSeriesSize) {
                    dataList.add(500f)
                }
                y.add(dataList)
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for ((index, ping) in AccelerateManager.primaryPingTimes!!.withIndex()) {
                    if (index == 5) {
                        break
                    }
                    dataList.add(ping.toFloat())
                }
                y.add(dataList)
            }
        } else if (AccelerateManager.primaryPingTimes!!.size == 0) {
            for (i in 0 until chartPointCount) {
                x.add(i.toFloat())
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for ((index, ping) in AccelerateManager.routePingTimes!!.withIndex()) {
                    if (index == 5) {
                        break
                    }
                    dataList.add(ping.toFloat())
                }
                y.add(dataList)
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for (j in 0 until chartSeriesSize) {
                    dataList.add(500f)
                }
                y.add(dataList)
            }
        } else if (AccelerateManager.routePingTimes!!.size > AccelerateManager.primaryPingTimes!!.size) {
            var count = chartPointCount
            if (AccelerateManager.routePingTimes!!.size < chartPointCount) {
                count = AccelerateManager.routePingTimes!!.size
            }
            for (i in 0 until count) {
                x.add(i.toFloat())
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for ((index, ping) in AccelerateManager.routePingTimes!!.withIndex()) {
                    if (index == count) {
                        break
                    }
                    dataList.add(ping.toFloat())
                }
                y.add(dataList)
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for ((index, ping) in AccelerateManager.primaryPingTimes!!.withIndex()) {
                    if (index == count) {
                        break
                    }
                    dataList.add(ping.toFloat())
                }
                y.add(dataList)
            }
        } else {
            var count = chartPointCount
            if (AccelerateManager.primaryPingTimes!!.size < chartPointCount) {
                count = AccelerateManager.primaryPingTimes!!.size
            }
            for (i in 0 until count) {
                x.add(i.toFloat())
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for ((index, ping) in AccelerateManager.routePingTimes!!.withIndex()) {
                    if (index == count) {
                        break
                    }
                    dataList.add(ping.toFloat())
                }
                y.add(dataList)
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for ((index, ping) in AccelerateManager.primaryPingTimes!!.withIndex()) {
                    if (index == count) {
                        break
                    }
                    dataList.add(ping.toFloat())
                }
                y.add(dataList)
            }
        }
        color.add(0xFF24B0FF.toInt())
        color.add(0xFF836AFF.toInt())
        legend.add("Wi-Fi延迟")
        legend.add("数据网络延迟")
        helper.showLines(x, y, legend, color)
        // Both channels share one scale, twice the larger detection delay; for example Wi-Fi 60
        // and mobile 120 give an axis value of 240.
        val maxPingValue = max(wifiDetectionPing, mobileDetectionPing)
        // The longer array picks the branch; its size is 0 only when both arrays are empty, and
        // then chartDefaultValue is used.
        when {
            AccelerateManager.routePingTimes!!.size > AccelerateManager.primaryPingTimes!!.size -> {
                when (AccelerateManager.routePingTimes!!.size) {
                    0 -> helper.setAxisRange(chartDefaultValue, chartBaseline, chartGridCount)
                    in 1..4 -> helper.setAxisRange((maxPingValue * 2f), chartBaseline, chartGridCount)
                    else -> helper.setAxisRange((maxPingValue * 2f), chartBaseline, chartGridCount)
                }
            }
            AccelerateManager.routePingTimes!!.size < AccelerateManager.primaryPingTimes!!.size -> {
                when (AccelerateManager.primaryPingTimes!!.size) {
                    0 -> helper.setAxisRange(chartDefaultValue, chartBaseline, chartGridCount)
                    in 1..4 -> helper.setAxisRange((maxPingValue * 2f), chartBaseline, chartGridCount)
                    else -> helper.setAxisRange((maxPingValue * 2f), chartBaseline, chartGridCount)
                }
            }
            else -> when (AccelerateManager.primaryPingTimes!!.size) {
                0 -> helper.setAxisRange(chartDefaultValue, chartBaseline, chartGridCount)
                in 1..4 -> helper.setAxisRange((maxPingValue * 2f), chartBaseline, chartGridCount)
                else -> helper.setAxisRange((maxPingValue * 2f), chartBaseline, chartGridCount)
            }
        }
        // Red reference line at the server-configured maximum acceptable delay, drawn over
        // whichever scale was set.
        helper.addLimitLine(ServerConfigStore.getNetworkCheckDelayMax().toFloat(), "", Color.RED)
    }

    /**
     * Plots at most five route samples as one blue Wi-Fi series, or five 500 placeholders when
     * there are none. The axis value is twice wifiDetectionPing, for example 45 giving 90, and
     * chartDefaultValue when the array is empty.
     */
    private fun drawWifiChart(lineChart: LineChart) {
        val helper = ChartHelper(lineChart)
        val x = ArrayList<Float>()
        val y = ArrayList<ArrayList<Float>>()
        val color = ArrayList<Int>()
        val legend = ArrayList<String>()
        if (AccelerateManager.routePingTimes!!.size > 0) {
            var count = chartPointCount
            if (AccelerateManager.routePingTimes!!.size < chartPointCount) {
                count = AccelerateManager.routePingTimes!!.size
            }
            for (i in 0 until count) {
                x.add(i.toFloat())
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for ((index, ping) in AccelerateManager.routePingTimes!!.withIndex()) {
                    if (index == count) {
                        break
                    }
                    dataList.add(ping.toFloat())
                }
                y.add(dataList)
            }
        } else {
            for (i in 0 until chartPointCount) {
                x.add(i.toFloat())
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for (j in 0 until chartSeriesSize) {
                    dataList.add(500f)
                }
                y.add(dataList)
            }
        }
        color.add(0xFF24B0FF.toInt())
        legend.add("Wi-Fi延迟")
        helper.showLines(x, y, legend, color)
        when (AccelerateManager.routePingTimes!!.size) {
            0 -> helper.setAxisRange(chartDefaultValue, chartBaseline, chartGridCount)
            in 1..4 -> helper.setAxisRange((wifiDetectionPing * 2f), chartBaseline, chartGridCount)
            else -> helper.setAxisRange((wifiDetectionPing * 2f), chartBaseline, chartGridCount)
        }
        helper.addLimitLine(ServerConfigStore.getNetworkCheckDelayMax().toFloat(), "", Color.RED)
    }

    /**
     * Builds the view and wires it up in order: the net-state request goes out, the observers and
     * click handlers are attached, the delay views are filled and the chart is drawn. Everything
     * here reads networkType and the delay fields that preInit set.
     */
    override fun createBinding(): FragmentNetworkCheckedBinding {
        val binding = FragmentNetworkCheckedBinding.inflate(layoutInflater)
        startNetworkCheck()

        // The verdict observer only changes the binding's dot and tip views.
        viewModel.netState.observe(viewLifecycleOwner, NetstateObserver(binding))
        setStartButtonText(binding.startGameBtn)

        // A single listener instance holds the click timestamp, so the 800 ms debounce covers
        // every tap on this button.
        binding.startGameBtn.setOnClickListener(DebouncedClickListener(this))

        // Loading indicator follows switchState: Initial shows it, Done hides it, and Failure
        // hides it and toasts the error message.
        viewModel.switchState.observe(viewLifecycleOwner, Observer { state ->
            if (state == ApiResult.Initial) {
                showLoading()
            } else if (state == ApiResult.Done) {
                dismissLoading()
            } else if (state is ApiResult.Failure) {
                dismissLoading()
                ToastUtils.showMessage(state.apiError.message)
            }
        })

        // A registration result, requested by the start button for gameType 1, ends in the
        // register hint popup.
        viewModel.gameRegisterResult.observe(viewLifecycleOwner, RegisterGameObserver(binding, this))

        updateAccelerateViews(binding.viewWifi, binding.viewData, binding.viewWifiAndData)

        // Must run before the instruction listeners below can fire, because openInstructPopup uses
        // the lateinit popup.
        initInstructPopup()

        binding.viewNetworkInstruct.setOnClickListener(ShowInstructClickListener(binding, this))

        binding.tvNetworkInstruct.setOnClickListener(ShowInstructAltClickListener(binding, this))

        // The Q&A icon and label both open the same help page.
        binding.ivQAndA.setOnClickListener {
            openServiceWebPage(it.context)
        }

        binding.tvQAndA.setOnClickListener {
            openServiceWebPage(it.context)
        }

        binding.retestBtn.setOnClickListener {
            onNetworkCheckStatusBtnClickListener.onRetryClicked()
        }

        drawChart(binding.lineChart)

        return binding
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so all three LiveData
     * observers above share one instance.
     */
    override fun createViewModel(): NetworkCheckedViewModel {
        return ViewModelProvider(this).get(NetworkCheckedViewModel::class.java)
    }

    /**
     * Shows the instruction popup under the text view and flips the arrow up, unless the popup was
     * dismissed 500 ms or less ago. Example: dismissed at 1000 ms and tapped at 1300 ms gives 300,
     * which is not above 500, so the tap is ignored.
     */
    private fun openInstructPopup(imageView: ImageView, textView: TextView) {
        val now = System.currentTimeMillis()
        if ((now - lastPopupTime) > 500) {
            imageView.setImageResource(R.drawable.ic_arrow_up)
            popup.showAsDropDown(textView, 0, 0)
        }
    }

    /**
     * Does nothing while registerGame is null; otherwise builds a new popup from the register hint
     * and shows it at the bottom of the networkChecked view.
     */
    private fun showRegisterHint(view: View) {
        val game = registerGame
        if (game != null) {
            val context = view.context
            registerHintPopup = GplayApplyPopup(context, registerHintClickListener, game.register_hint)
            registerHintPopup?.showAtLocation(binding.networkChecked, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * Same layout as drawWifiChart but uses primaryPingTimes, the purple colour and
     * mobileDetectionPing for the scale; for example 70 gives an axis value of 140.
     */
    private fun drawDataChart(lineChart: LineChart) {
        val helper = ChartHelper(lineChart)
        val x = ArrayList<Float>()
        val y = ArrayList<ArrayList<Float>>()
        val color = ArrayList<Int>()
        val legend = ArrayList<String>()
        if (AccelerateManager.primaryPingTimes!!.size > 0) {
            var count = chartPointCount
            if (AccelerateManager.primaryPingTimes!!.size < chartPointCount) {
                count = AccelerateManager.primaryPingTimes!!.size
            }
            for (i in 0 until count) {
                x.add(i.toFloat())
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for ((index, ping) in AccelerateManager.primaryPingTimes!!.withIndex()) {
                    if (index == count) {
                        break
                    }
                    dataList.add(ping.toFloat())
                }
                y.add(dataList)
            }
        } else {
            for (i in 0 until chartPointCount) {
                x.add(i.toFloat())
            }
            for (i in 0 until 1) {
                val dataList = ArrayList<Float>()
                for (j in 0 until chartSeriesSize) {
                    dataList.add(500f)
                }
                y.add(dataList)
            }
        }
        color.add(0xFF836AFF.toInt())
        legend.add("数据网络延迟")
        helper.showLines(x, y, legend, color)
        when (AccelerateManager.primaryPingTimes!!.size) {
            0 -> helper.setAxisRange(chartDefaultValue, chartBaseline, chartGridCount)
            in 1..4 -> helper.setAxisRange((mobileDetectionPing * 2f), chartBaseline, chartGridCount)
            else -> helper.setAxisRange((mobileDetectionPing * 2f), chartBaseline, chartGridCount)
        }
        helper.addLimitLine(ServerConfigStore.getNetworkCheckDelayMax().toFloat(), "", Color.RED)
    }

    /**
     * Label only: gameType 1 and 3 show the register text and every other type shows the
     * start-game text. What a tap does is decided separately in DebouncedClickListener.
     */
    private fun setStartButtonText(button: Button) {
        when (node.gameType) {
            1 -> button.text = "去注册"
            2 -> button.text = "启动游戏"
            3 -> button.text = "去注册"
            else -> button.text = "启动游戏"
        }
    }

    /**
     * Makes exactly one of the three views visible for networkType and fills it with delays, each
     * given once with an "ms" suffix and once as a bare number. Mode 4 fills the combined view
     * with both Wi-Fi and mobile values, and 0 and other values behave like 1.
     */
    private fun updateAccelerateViews(wifiView: WifiAccelerateView, dataView: DataAccelerateView, wifiAndDataView: WifiAndDataAccelerateView) {
        when (networkType) {
            1 -> {
                wifiView.visibility = View.VISIBLE
                dataView.visibility = View.GONE
                wifiAndDataView.visibility = View.GONE
                wifiView.setRouteDelayTime("${wifiGatewayPing}ms")
                wifiView.setBroadbandOperatorDelayTime("${wifiOperatorDelay}ms")
                wifiView.setRouterDelayTime(wifiGatewayPing.toString())
                wifiView.setBroadbandOperatorNetworkDelayTime(wifiOperatorDelay.toString())
            }
            2 -> {
                wifiView.visibility = View.GONE
                dataView.visibility = View.VISIBLE
                wifiAndDataView.visibility = View.GONE
                dataView.setBaseDelayTime("${mobileGatewayPing}ms")
                dataView.setOperatorDelayTime("${mobileOperatorDelay}ms")
                dataView.setBaseDelayTime2("${mobileGatewayPing}")
                dataView.setOperatorNetworkDelayTime(mobileOperatorDelay.toString())
            }
            4 -> {
                wifiView.visibility = View.GONE
                dataView.visibility = View.GONE
                wifiAndDataView.visibility = View.VISIBLE
                wifiAndDataView.setRouteDelayTime("${wifiGatewayPing}ms")
                wifiAndDataView.setBroadbandOperatorDelayTime("${wifiOperatorDelay}ms")
                wifiAndDataView.setRouterDelayTime(wifiGatewayPing.toString())
                wifiAndDataView.setBroadbandOperatorNetworkDelayTime(wifiOperatorDelay.toString())
                wifiAndDataView.setBaseDelayTime("${mobileGatewayPing}ms")
                wifiAndDataView.setOperatorDelayTime("${mobileOperatorDelay}ms")
                wifiAndDataView.setBaseDelayTime2(mobileGatewayPing.toString())
                wifiAndDataView.setOperatorNetworkDelayTime(mobileOperatorDelay.toString())
            }
            else -> {
                wifiView.visibility = View.VISIBLE
                dataView.visibility = View.GONE
                wifiAndDataView.visibility = View.GONE
                wifiView.setRouteDelayTime("${wifiGatewayPing}ms")
                wifiView.setBroadbandOperatorDelayTime("${wifiOperatorDelay}ms")
                wifiView.setRouterDelayTime(wifiGatewayPing.toString())
                wifiView.setBroadbandOperatorNetworkDelayTime(wifiOperatorDelay.toString())
            }
        }
    }

    /**
     * An empty configured help URL makes both Q&A taps do nothing.
     */
    private fun openServiceWebPage(context: Context) {
        val url = ServerConfigStore.getNetworkHelpUrl()
        if (url.isNotEmpty()) {
            WebViewActivity.start(context, url)
        }
    }

    /**
     * Start-button handler. Taps less than 800 ms after the previous tap are ignored, and every
     * tap, ignored or not, resets the timestamp. Example: taps at 0, 500, 1200 and 2100 ms run,
     * skip, skip (700 ms gap) and run (900 ms gap). gameType 1 asks the view model for
     * registration info; any other type launches the game.
     */
    private class DebouncedClickListener(
            private val fragment: NetworkCheckedFragment
    ) : View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            val diff = now - lastClickTime
            lastClickTime = now
            if (diff < 800) {
                return
            }
            if (fragment.node.gameType == 1) {
                // get register url and hint
                fragment.viewModel.loadGameRegisterInfo(fragment.game.id)
            } else {
                fragment.launchGame()
            }
        }
    }

    /**
     * A null result keeps the previous registerGame, yet showRegisterHint still runs, so the
     * earlier popup data appears again, or nothing if none was ever loaded.
     */
    private class RegisterGameObserver(
            private val binding: FragmentNetworkCheckedBinding,
            private val fragment: NetworkCheckedFragment
    ) : Observer<RegisterGameResult> {
        override fun onChanged(gameRegisterResult: RegisterGameResult?) {
            if (gameRegisterResult != null) {
                fragment.registerGame = gameRegisterResult.data
            }
            fragment.showRegisterHint(binding.networkChecked)
        }
    }

    /**
     * Opens the instruction popup from the viewNetworkInstruct area, always anchored under
     * tvNetworkInstruct.
     */
    private class ShowInstructClickListener(
            private val binding: FragmentNetworkCheckedBinding,
            private val fragment: NetworkCheckedFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.openInstructPopup(binding.ivNetworkInstruct, binding.tvNetworkInstruct)
        }
    }

    /**
     * Same action as ShowInstructClickListener, attached to tvNetworkInstruct itself.
     */
    private class ShowInstructAltClickListener(
            private val binding: FragmentNetworkCheckedBinding,
            private val fragment: NetworkCheckedFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.openInstructPopup(binding.ivNetworkInstruct, binding.tvNetworkInstruct)
        }
    }

    /**
     * Status 1 shows the green dot and hides the red one, and any other status does the reverse;
     * in both cases the server's message is shown in the tip view.
     */
    private class NetstateObserver(
            private val binding: FragmentNetworkCheckedBinding
    ) : Observer<NetstateResult?> {
        override fun onChanged(netstateResult: NetstateResult?) {
            if (netstateResult!!.status == 1) { //网络环境良好
                binding.reddotNetworkCheckView.visibility = View.GONE
                binding.greendotNetworkCheckView.visibility = View.VISIBLE
            } else { //网络环境异常
                binding.reddotNetworkCheckView.visibility = View.VISIBLE
                binding.greendotNetworkCheckView.visibility = View.GONE
            }
            binding.tvNetworkStatusTip.visibility = View.VISIBLE
            binding.tvNetworkStatusTip.text = netstateResult.msg
        }
    }
}
