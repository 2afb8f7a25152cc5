/*
 * Runs a staged, animation-paced network check for a game and reports the outcome to a
 * NetworkCheckStatusListener. onPreCreate records the current connection state, sets the switcher
 * to type 4 or 3, and from that picks a networkType of 1, 2, 4 or the fallback 0. createBinding
 * shows the matching Lottie view and hooks its repeat callback. Setting status 0 in
 * createPageDataAdapter makes the status observer fill the adapter with the starting rows for that
 * type. On each animation repeat, the fragment first compares the live network with the recorded
 * state, then advances checkStep one stage and merges updated rows, until the step-3 readiness
 * poll reports a result.
 */
package com.velnelin.fastkitty.ui.networkcheck

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.accelerate.AccelerateManager
import app.accelerate.NetworkSwitcher
import app.netutil.AppState
import app.netutil.NetworkUtils
import app.netutil.dpToPxInt
import app.prefs2.AccelerationSettings
import com.airbnb.lottie.LottieAnimationView
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.adapter.NetworkCheckingAdapter
import com.velnelin.fastkitty.databinding.FragmentNetworkCheckingBinding
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.entity.NetworkCheckInfo
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshRecyclerFragment

/**
 * The listener and game come in through the constructor rather than arguments. The check calls
 * each listener method from the fragment's own state machine: runCheckStep reports success or
 * failure, and checkNetworkChanged reports failure.
 */
class NetworkCheckingFragment(private val listener: NetworkCheckStatusListener, private val game: Game) :
    BasePullToRefreshRecyclerFragment<FragmentNetworkCheckingBinding, NetworkCheckingViewModel>() {

    /**
     * onCheckSuccess is called only from step 3, when readiness is confirmed. onCheckFailed is
     * called when step 3 runs out of retries or when checkNetworkChanged sees a lost or different
     * network.
     */
    interface NetworkCheckStatusListener {
        fun onCheckSuccess()
        fun onCheckFailed()
    }


    /**
     * Any value other than 1, 2 or 4 takes the else branches in buildCheckList and showAnimation,
     * and those behave like type 1.
     */
    private var networkType: Int = 0 //1 wifi  2 4g  4wifi4g
    /**
     * Ranges over 0 to 4. Type 2 never uses 1 (0 goes to 2), and type 1 goes from 1 straight to 3.
     * Step 3 polls readiness on every repeat until a result is reported, then 4 ends the check.
     */
    private var checkStep = 0
    /**
     * Assigned only in createPageDataAdapter, so buildCheckList and runCheckStep must not run
     * before that call.
     */
    private lateinit var networkCheckListAdapter: NetworkCheckingAdapter
    /**
     * Holds a code from currentNetworkState, taken once in onPreCreate and compared on every later
     * check. The default 3 means no network.
     */
    private var networkState = 3
    /**
     * Counts not-ready polls at step 3. Only step 3 changes it, and it lives as long as the
     * fragment.
     */
    private var retryCount = 0

    /**
     * available is true and connected is its negation, false. Together they are the true/false
     * flags passed positionally to NetworkCheckInfo.
     */
    private val available: Boolean = true
    private val connected: Boolean = !available


    companion object {
        /**
         * Passes the listener and game straight to the constructor.
         */
        fun newInstance(
            listener: NetworkCheckStatusListener,
            game: Game
        ) = NetworkCheckingFragment(listener, game)
    }


    /**
     * Builds the starting rows for the current networkType. Type 1 and the fallback get three
     * rows, type 2 gets three, and type 4 gets four, each ending with the report row. The rows are
     * handed to the adapter as a full replacement.
     */
    private fun buildCheckList() {
        val list = ArrayList<NetworkCheckInfo>()
        // Each branch mirrors the rows that runCheckStep later rewrites for the same type, so the
        // titles must stay in step with that method.
        when (networkType) {
            1 -> {
                list.add(
                    NetworkCheckInfo(
                        "网络连接状态",
                        "Wi-Fi：已连接",
                        connected,
                        "",
                        available,
                        available,
                        connected,
                        available,
                        connected,
                        connected,
                        connected,
                        connected
                    )
                )

                list.add(
                    NetworkCheckInfo(
                        "Wi-Fi网络检测",
                        "本地网络 (路由器)",
                        available,
                        "宽带运营商网络",
                        connected,
                        available,
                        available,
                        available,
                        available,
                        connected,
                        available,
                        available
                    )
                )

                list.add(
                    NetworkCheckInfo(
                        "生成检测报告",
                        "",
                        connected,
                        "",
                        connected,
                        connected,
                        available,
                        connected,
                        available,
                        connected,
                        connected,
                        connected
                    )
                )
            }

            // Type 2 leaves the second text field empty and fills the fourth, the reverse of type
            // 1's first row.
            2 -> {
                list.add(
                    NetworkCheckInfo(
                        "网络连接状态",
                        "",
                        connected,
                        "数据网络：已开启",
                        available,
                        available,
                        connected,
                        available,
                        connected,
                        connected,
                        connected,
                        connected
                    )
                )

                list.add(
                    NetworkCheckInfo(
                        "数据网络检测",
                        "本地网络 (基站)",
                        available,
                        "运营商网络",
                        connected,
                        available,
                        available,
                        available,
                        available,
                        connected,
                        available,
                        available
                    )
                )

                list.add(
                    NetworkCheckInfo(
                        "生成检测报告",
                        "",
                        connected,
                        "",
                        connected,
                        connected,
                        available,
                        connected,
                        available,
                        connected,
                        connected,
                        connected
                    )
                )
            }

            // Type 4 lists both the Wi-Fi and data-network rows, matching the extra stage it runs
            // in runCheckStep.
            4 -> {
                list.add(
                    NetworkCheckInfo(
                        "网络连接状态",
                        "Wi-Fi：已连接",
                        available,
                        "数据网络：已开启",
                        available,
                        available,
                        connected,
                        available,
                        connected,
                        connected,
                        available,
                        available
                    )
                )

                list.add(
                    NetworkCheckInfo(
                        "Wi-Fi网络检测",
                        "本地网络 (路由器)",
                        available,
                        "宽带运营商网络",
                        connected,
                        available,
                        available,
                        available,
                        available,
                        connected,
                        available,
                        available
                    )
                )

                list.add(
                    NetworkCheckInfo(
                        "数据网络检测",
                        "本地网络 (基站)",
                        available,
                        "运营商网络",
                        connected,
                        available,
                        available,
                        available,
                        available,
                        connected,
                        available,
                        available
                    )
                )

                list.add(
                    NetworkCheckInfo(
                        "生成检测报告",
                        "",
                        connected,
                        "",
                        connected,
                        connected,
                        available,
                        connected,
                        available,
                        connected,
                        connected,
                        connected
                    )
                )
            }

            else -> {
                list.add(
                    NetworkCheckInfo(
                        "网络连接状态",
                        "Wi-Fi：已连接",
                        connected,
                        "",
                        available,
                        available,
                        connected,
                        available,
                        connected,
                        connected,
                        connected,
                        connected
                    )
                )

                list.add(
                    NetworkCheckInfo(
                        "Wi-Fi网络检测",
                        "本地网络 (路由器)",
                        available,
                        "宽带运营商网络",
                        connected,
                        available,
                        available,
                        available,
                        available,
                        connected,
                        available,
                        available
                    )
                )

                list.add(
                    NetworkCheckInfo(
                        "生成检测报告",
                        "",
                        connected,
                        "",
                        connected,
                        connected,
                        available,
                        connected,
                        available,
                        connected,
                        connected,
                        connected
                    )
                )
            }
        }
        // Replaces the adapter contents rather than merging, so a fresh status 0 always starts
        // from the initial rows.
        submitList(list)
    }

    /**
     * Runs before the binding is created, so networkType is settled before showAnimation reads it.
     */
    override fun onPreCreate() {
        // Must come first: it records networkState and sets the switcher type that the next line
        // reads.
        updateNetworkState()
        // A 3 from the switcher means automatic channel; 4 means both networks together.
        val type = NetworkSwitcher.instance.getNetworkType()
        when {
            // 3 = automatic channel, 4 = wifi and mobile data together
            type == 3 -> {
                // With automatic channel, the NetworkUtils state picks the single network.
                // ReadyState maps to 1, StoppedState to 2, and anything else to the fallback 0.
                networkType = when (NetworkUtils.instance.getNetworkType()) {
                    AppState.ReadyState.instance -> 1
                    AppState.StoppedState.instance -> 2
                    else -> 0
                }
            }

            // Reads the switcher type a second time; a 4 here selects the combined Wi-Fi and data
            // check.
            NetworkSwitcher.instance.getNetworkType() == 4 -> {
                networkType = 4
            }

            else -> {
                networkType = 0
            }
        }
    }

    /**
     * Sets up the list, the header height and the animation, and registers the status observer
     * before the view is returned.
     */
    override fun createBinding(): FragmentNetworkCheckingBinding {
        val binding = FragmentNetworkCheckingBinding.inflate(layoutInflater)

        binding.recyclerView.apply {
            // With clipToPadding off, the 12 dp top padding scrolls with the items instead of
            // clipping them.
            clipToPadding = false
            setPadding(0, dpToPxInt(12), 0, 0)
            setHasFixedSize(true)
        }

        // Makes the header block 20% of the screen height.
        applyHeight(binding.rlNetworkCheck.layoutParams)
        // Attaches the repeat listener that drives every check step, so the check runs only while
        // the chosen animation repeats.
        showAnimation(binding.lvWifi, binding.lv4g, binding.lvWifi4g)
        // Bound to viewLifecycleOwner, so the check restarts for each new view. Only a status of 0
        // resets checkStep and rebuilds the list. checkNetworkState runs on every emission, including
        // null and non-zero values.
        viewModel.status.observe(viewLifecycleOwner) {
            AccelerateManager.instance.checkNetworkState()
            if (it != null && it == 0) {
                checkStep = it
                buildCheckList()
            }
        }

        return binding
    }

    /**
     * Scoped to the fragment, so the status LiveData survives view recreation along with the
     * fragment instance.
     */
    override fun createViewModel(): NetworkCheckingViewModel {
        return ViewModelProvider(this).get(NetworkCheckingViewModel::class.java)
    }

    /**
     * Nothing to load; the rows come from the status observer and runCheckStep.
     */
    override fun loadData() {}

    override fun createPageDataAdapter(): RecyclerView.Adapter<*> {
        // Must be assigned before status 0 reaches the observer, because buildCheckList uses this
        // lateinit field.
        networkCheckListAdapter = NetworkCheckingAdapter()
        // Setting 0 here is what triggers the first buildCheckList through the observer in
        // createBinding.
        viewModel.setStatus(0)
        return networkCheckListAdapter
    }

    override fun getRecyclerView(): RecyclerView {
        return ui.recyclerView
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout {
        return ui.swipeRefreshLayout
    }

    /**
     * Pull to refresh is off, so onRefreshData is never needed.
     */
    override fun getRefreshMode() = RefreshMode.NoPullToRefresh

    override fun onResume() {
        super.onResume()
        // Coming back to the screen re-checks the network, so a change made while paused ends the
        // check as failed.
        checkNetworkChanged()
    }

    override fun onRefreshData() {}

    /**
     * Stores the connection code first. The combined type 4 is chosen only when the switcher
     * reports ready, double-channel acceleration is enabled in settings, and the game's
     * netAutoChange is non-zero. Otherwise automatic type 3 is chosen.
     */
    private fun updateNetworkState() {
        networkState = currentNetworkState()
        if (NetworkSwitcher.instance.isNetworkReady &&
            AccelerationSettings.isDoubleChannelAccelerationEnabled(VPNApplication.context) &&
            game.netAutoChange != 0
        ) {
            NetworkSwitcher.instance.setNetworkType(4)
        } else {
            NetworkSwitcher.instance.setNetworkType(3)
        }
    }

    // Reports a failed check when the network is gone or has changed since the check started.
    private fun checkNetworkChanged(): Boolean {
        // With no network at all, the check fails immediately, whatever the stored state.
        if (!NetworkUtils.instance.isNetworkAvailable()) {
            listener.onCheckFailed()
            return true
        }
        // Any change in the connection code fails the check. For example, a state recorded as 0
        // (Wi-Fi only) that becomes 2 (Wi-Fi plus mobile data) counts as changed.
        if (networkState != currentNetworkState()) {
            listener.onCheckFailed()
            return true
        }
        // The true returns tell the animation callbacks to skip the step.
        return false
    }

    /**
     * Advances one stage per call, replacing rows through mergeItems. Stages 0 to 2 return right
     * after merging. Stage 3 polls readiness and does not merge. Once checkStep is 4, no branch
     * matches and the call does nothing.
     */
    private fun runCheckStep(type: Int) {
        when (type) {
            // Combined check: 0 → 1 → 2 → 3, with a separate stage for each network's row.
            4 -> {
                val list = ArrayList<NetworkCheckInfo>()
                when (checkStep) {
                    0 -> {
                        list.add(
                            NetworkCheckInfo(
                                "网络连接状态",
                                "Wi-Fi：已连接",
                                available,
                                "数据网络：已开启",
                                connected,
                                available,
                                connected,
                                available,
                                connected,
                                available,
                                available,
                                available
                            )
                        )

                        list.add(
                            NetworkCheckInfo(
                                "Wi-Fi网络检测",
                                "本地网络 (路由器)",
                                available,
                                "宽带运营商网络",
                                available,
                                available,
                                available,
                                available,
                                connected,
                                connected,
                                available,
                                available,
                            )
                        )
                        // mergeItems updates the existing rows; the full replacement happens only
                        // in submitList.
                        networkCheckListAdapter.mergeItems(list)
                        checkStep = 1
                        return
                    }
                    1 -> {
                        list.add(
                            NetworkCheckInfo(
                                "Wi-Fi网络检测",
                                "本地网络 (路由器)",
                                available,
                                "宽带运营商网络",
                                connected,
                                available,
                                available,
                                available,
                                connected,
                                available,
                                available,
                                available
                            )
                        )

                        list.add(
                            NetworkCheckInfo(
                                "数据网络检测",
                                "本地网络 (基站)",
                                available,
                                "运营商网络",
                                available,
                                available,
                                available,
                                available,
                                connected,
                                connected,
                                available,
                                available
                            )
                        )
                        networkCheckListAdapter.mergeItems(list)
                        checkStep = 2
                        return
                    }
                    2 -> {
                        list.add(
                            NetworkCheckInfo(
                                "数据网络检测",
                                "本地网络 (基站)",
                                available,
                                "运营商网络",
                                connected,
                                available,
                                available,
                                available,
                                connected,
                                available,
                                available,
                                available
                            )
                        )

                        list.add(
                            NetworkCheckInfo(
                                "生成检测报告",
                                "",
                                connected,
                                "",
                                available,
                                connected,
                                available,
                                connected,
                                connected,
                                connected,
                                connected,
                                connected
                            )
                        )
                        networkCheckListAdapter.mergeItems(list)
                        checkStep = 3
                        return
                    }
                    3 -> {
                        // Type 4 waits for isAllReady, while types 2 and 1 wait for isPrimaryReady
                        // and isBackupReady respectively.
                        if (AccelerateManager.instance.isAllReady()) {
                            // checkStep moves to 4 after a result, so later repeats do nothing.
                            checkStep = 4
                            listener.onCheckSuccess()
                        } else if (retryCount < 5) {
                            retryCount++
                        } else {
                            checkStep = 4
                            listener.onCheckFailed()
                        }
                    }
                }
            }
            // Data-only check: stage 0 jumps straight to 2 because there is no Wi-Fi row to
            // update.
            2 -> {
                val list = ArrayList<NetworkCheckInfo>()
                when (checkStep) {
                    0 -> {
                        list.add(
                            NetworkCheckInfo(
                                "网络连接状态",
                                "",
                                connected,
                                "数据网络：已开启",
                                connected,
                                available,
                                connected,
                                available,
                                connected,
                                available,
                                connected,
                                connected
                            )
                        )

                        list.add(
                            NetworkCheckInfo(
                                "数据网络检测",
                                "本地网络 (基站)",
                                available,
                                "运营商网络",
                                available,
                                available,
                                available,
                                available,
                                connected,
                                connected,
                                available,
                                available
                            )
                        )
                        networkCheckListAdapter.mergeItems(list)
                        // Skipping stage 1 keeps type 2 from running the Wi-Fi stage of another
                        // type's sequence.
                        checkStep = 2
                        return
                    }
                    2 -> {
                        list.add(
                            NetworkCheckInfo(
                                "数据网络检测",
                                "本地网络 (基站)",
                                available,
                                "运营商网络",
                                connected,
                                available,
                                available,
                                available,
                                connected,
                                available,
                                available,
                                available
                            )
                        )

                        list.add(
                            NetworkCheckInfo(
                                "生成检测报告",
                                "",
                                connected,
                                "",
                                available,
                                connected,
                                available,
                                connected,
                                connected,
                                connected,
                                connected,
                                connected
                            )
                        )
                        networkCheckListAdapter.mergeItems(list)
                        // From stage 3 on, each repeat polls readiness until a result is reported.
                        checkStep = 3
                        return
                    }
                    3 -> {
                        if (AccelerateManager.instance.isPrimaryReady()) {
                            checkStep = 4
                            listener.onCheckSuccess()
                        } else if (retryCount < 5) {
                            retryCount++
                        } else {
                            checkStep = 4
                            listener.onCheckFailed()
                        }
                    }
                }
            }
            // Wi-Fi-only check, also used for the fallback type 0: stage 1 moves to 3, since there
            // is no data-network stage.
            1 -> {
                val list = ArrayList<NetworkCheckInfo>()
                when (checkStep) {
                    0 -> {
                        list.add(
                            NetworkCheckInfo(
                                "网络连接状态",
                                "Wi-Fi：已连接",
                                connected,
                                "",
                                connected,
                                available,
                                connected,
                                available,
                                connected,
                                available,
                                connected,
                                connected
                            )
                        )

                        list.add(
                            NetworkCheckInfo(
                                "Wi-Fi网络检测",
                                "本地网络 (路由器)",
                                available,
                                "宽带运营商网络",
                                available,
                                available,
                                available,
                                available,
                                connected,
                                connected,
                                available,
                                available
                            )
                        )
                        networkCheckListAdapter.mergeItems(list)
                        checkStep = 1
                        return
                    }
                    1 -> {
                        list.add(
                            NetworkCheckInfo(
                                "Wi-Fi网络检测",
                                "本地网络 (路由器)",
                                available,
                                "宽带运营商网络",
                                connected,
                                available,
                                available,
                                available,
                                connected,
                                available,
                                available,
                                available
                            )
                        )

                        list.add(
                            NetworkCheckInfo(
                                "生成检测报告",
                                "",
                                connected,
                                "",
                                available,
                                connected,
                                available,
                                connected,
                                connected,
                                connected,
                                connected,
                                connected
                            )
                        )
                        networkCheckListAdapter.mergeItems(list)
                        // Jumps to 3, skipping the data-network stage that only type 4 uses.
                        checkStep = 3
                        return
                    }
                    3 -> {
                        if (AccelerateManager.instance.isBackupReady()) {
                            checkStep = 4
                            listener.onCheckSuccess()
                        } else if (retryCount < 5) {
                            retryCount++
                        } else {
                            checkStep = 4
                            listener.onCheckFailed()
                        }
                    }
                }
            }
        }

    }


    /**
     * Shows only the Lottie view for networkType and hides the other two. The type is fixed into
     * the callback so the repeat handler always runs the matching sequence.
     */
    private fun showAnimation(
        lvWifi: LottieAnimationView,
        lv4g: LottieAnimationView,
        lvWifi4g: LottieAnimationView
    ) {
        when (networkType) {
            1 -> {
                lvWifi.visibility = View.VISIBLE
                lv4g.visibility = View.GONE
                lvWifi4g.visibility = View.GONE
                // Only onAnimationRepeat does work, so each loop of the animation paces one check
                // step. The animation must be set to repeat, or the check never advances.
                lvWifi.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {
                        // A lost or changed network stops this repeat's step. Failure is already
                        // reported inside checkNetworkChanged, and the check is re-tested on the
                        // next repeat.
                        if (checkNetworkChanged()) {
                            return
                        }
                        runCheckStep(1)
                    }
                })
            }
            2 -> {
                lvWifi.visibility = View.GONE
                lv4g.visibility = View.VISIBLE
                lvWifi4g.visibility = View.GONE
                lv4g.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {
                        if (checkNetworkChanged()) {
                            return
                        }
                        runCheckStep(2)
                    }
                })
            }
            4 -> {
                lvWifi.visibility = View.GONE
                lv4g.visibility = View.GONE
                lvWifi4g.visibility = View.VISIBLE
                lvWifi4g.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {
                        if (checkNetworkChanged()) {
                            return
                        }
                        runCheckStep(4)
                    }
                })
            }
            else -> {
                // The fallback uses the Wi-Fi animation and the type 1 sequence, matching
                // buildCheckList's else branch.
                lvWifi.visibility = View.VISIBLE
                lv4g.visibility = View.GONE
                lvWifi4g.visibility = View.GONE
                lvWifi.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {
                        if (checkNetworkChanged()) {
                            return
                        }
                        runCheckStep(1)
                    }
                })
            }
        }
    }

    // 0 wifi, 1 mobile data, 2 both, 3 none
    private fun currentNetworkState(): Int {
        // Order matters: the combined case is tested first, or Wi-Fi alone would return 0 when
        // both are active.
        return when {
            // Wi-Fi connected plus active mobile data and VPN yields 2.
            NetworkUtils.instance.isWifiConnected() && NetworkUtils.instance.isMobileDataAndVpnActive() -> 2
            NetworkUtils.instance.isWifiConnected() -> 0
            NetworkUtils.instance.isMobileDataAndVpnActive() -> 1
            else -> 3
        }
    }


    private fun submitList(list: List<NetworkCheckInfo>) {
        // An empty list leaves the current rows in place instead of clearing them.
        if (list.isNotEmpty()) {
            networkCheckListAdapter.updateItems(list, true)
        }
    }

    /**
     * Writes straight into the existing LayoutParams object, so the caller passes the params of
     * the view to resize.
     */
    private fun applyHeight(params: ViewGroup.LayoutParams) {
        val scale = 0.20f
        // Worked example: a 2400 px tall screen gives 2400 × 0.20 = 480.0.
        val newHeight = resources.displayMetrics.heightPixels * scale
        params.height = roundToPixels(newHeight)
    }

    private fun roundToPixels(value: Float): Int {
        // Adding 0.5 before truncating rounds non-negative values half up: 480.6 becomes 481.1,
        // then 481, while 480.4 gives 480.
        return (value + 0.5f).toInt()
    }


}
