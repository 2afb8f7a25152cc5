/*
 * Runs the "me" tab. It switches the header between logged-in and logged-out views, shows the
 * message and setting red dots, and opens the login, message, question, feedback, settings and
 * about screens. Login changes arrive as EventBus SearchAction events, and the initial state is
 * set in onActivityCreated. Unread messages are requested from MeViewModel on every onResume, and
 * the result reaches the view through LiveData observed in createBinding. Each entry's click
 * listener keeps its own lastClickTime and drops taps that come less than 800 ms apart.
 */
package com.velnelin.fastkitty.ui.me

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.accelerate.AccelerateManager
import app.accelerate.LoginSession
import app.dialog.CommonDialog
import app.netutil.EventTracker
import app.prefs2.AccelerationSettings
import app.prefs2.LoginUserStore
import app.prefs2.ServerConfigStore
import app.search.model.SearchAction
import com.velnelin.fastkitty.api.message.ReadNewMessagePointResult
import com.velnelin.fastkitty.databinding.FragmentMeBinding
import com.velnelin.fastkitty.ui.BaseFragment
import com.velnelin.fastkitty.ui.feedback.FeedbackActivity
import com.velnelin.fastkitty.ui.login.LoginUtilActivity
import com.velnelin.fastkitty.ui.web.WebViewActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : BaseFragment<FragmentMeBinding, MeViewModel>() {
    /**
     * Uses binding directly, so it needs the view to exist; the callers here are onActivityCreated
     * and the login_success event.
     */
    fun showLoggedIn() = with(binding) {
        tvTip.visibility = View.GONE
        tvLogout.visibility = View.GONE
        tvAccount.text = LoginUserStore.getNick()
        ivAvatar.isSelected = (true)
    }

    fun showLoggedOut() = with(binding) {
        // stopAccelerate is called only when isAccelerating is exactly true. A false or null
        // value skips it.
        if (AccelerateManager.isAccelerating.value == true) {
            AccelerateManager.stopAccelerate()
        }
        // In the logged-out header the tip is shown and the account line falls back to a fixed
        // login prompt.
        tvTip.visibility =(View.VISIBLE)
        tvLogout.visibility =(View.GONE)
        tvAccount.text = "登录账号"
        ivAvatar.isSelected = (false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Nothing is changed when the user is logged out, so the inflated layout's state is used
        // as it is.
        if (LoginSession.isLoggedIn()) {
            showLoggedIn()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps this fragment subscribed for as
        // long as it exists, including while its view is not shown.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivery runs the view updates on the UI thread whatever thread posted the event.
     * EventBus calls this by reflection, hence the unused suppression. Any other action string is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(event: SearchAction) {
        when (event.action) {
            "login_success" -> showLoggedIn()
            "login_out" -> showLoggedOut()
        }
    }

    override fun onResume() {
        super.onResume()
        // Requests the unread flag on every resume, so the dot is refreshed whenever the tab
        // returns to the foreground.
        viewModel.readNewMessagePoint()
    }

    override fun createBinding(): FragmentMeBinding {
        val binding: FragmentMeBinding = FragmentMeBinding.inflate(layoutInflater)
        with(binding) {
            vLoginArea.setOnClickListener(object : View.OnClickListener {
                // Debounce: the first tap passes because lastClickTime starts at 0, while a second
                // tap 500 ms later gives a delta of 500, under 800, and is dropped. The time is
                // stored before the check, so a run of taps that each come under 800 ms apart
                // keeps being ignored.
                var lastClickTime: Long = 0

                override fun onClick(v: View) {
                    val cur = System.currentTimeMillis()
                    val deltaTime = cur - lastClickTime
                    lastClickTime = cur
                    if (deltaTime < 800) {
                        return
                    }
                    // Logged-in users get no action from this area.
                    if (!LoginSession.isLoggedIn()) {
                        activity?.let { activity ->
                            LoginUtilActivity.start(activity)
                        }
                        EventTracker.trackEvent("mine_login_entrance_click")
                    }
                }
            })
            tvLogout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventTracker.trackEvent("mine_logout_click")
                    // Logging out while accelerating asks for confirmation first; only onConfirm
                    // clears the session, and other dialog outcomes leave it in place.
                    if (AccelerateManager.isAccelerating.value == true) {
                        CommonDialog(v.context, content = "正在加速中，退出后无法使用加速功能，确认退出？", confirmText = "退出").apply {
                            setCallback(object : CommonDialog.Callback() {
                                override fun onConfirm() {
                                    viewModel.clearSession()
                                }
                            })
                            setConfirmTextColor(Color.parseColor("#2C7DFB"))
                            show()
                        }
                    } else {
                        viewModel.clearSession()
                    }
                }
            })
            // Observed with viewLifecycleOwner, so the observer is dropped when the view is
            // destroyed and a new view adds its own. Only a has_unread value equal to 1 shows the
            // dot; 0 or any other value hides it.
            viewModel.readNewMessagePointResult.observe(viewLifecycleOwner, object : Observer<ReadNewMessagePointResult> {
                override fun onChanged(result: ReadNewMessagePointResult) {
                    if (result.has_unread == 1) {
                        binding.reddotMessageView.visibility = View.VISIBLE
                    } else {
                        binding.reddotMessageView.visibility = View.GONE
                    }
                }
            })
            vMessageItem.setOnClickListener(object : View.OnClickListener {
                private var lastClickTime: Long = 0
                override fun onClick(v: View?) {
                    val cur = System.currentTimeMillis()
                    val deltaTime = cur - lastClickTime
                    lastClickTime = cur
                    if (deltaTime < 800) {
                        return
                    }
                    MessageActivity.start(v!!.context)
                    EventTracker.trackEvent("mine_message_click");
                }
            })

            vQuestionItem.setOnClickListener(object : View.OnClickListener {
                var lastClickTime: Long = 0

                override fun onClick(v: View) {
                    val cur = System.currentTimeMillis()
                    val deltaTime = cur - lastClickTime
                    lastClickTime = cur
                    if (deltaTime < 800) {
                        return
                    }
                    // An empty question URL skips opening the page, yet the click is still
                    // tracked.
                    ServerConfigStore.getNormalQuestionUrl().let {
                        if (it.isNotEmpty()) {
                            WebViewActivity.start(v.context, it)
                        }
                    }
                    EventTracker.trackEvent("mine_question_click")
                }
            })
            vFeedbackItem.setOnClickListener(object : View.OnClickListener {
                var lastClickTime: Long = 0
                override fun onClick(v: View) {
                    val cur = System.currentTimeMillis()
                    val deltaTime = cur - lastClickTime
                    lastClickTime = cur
                    if (deltaTime < 800) {
                        return
                    }
                    FeedbackActivity.launch(v.context)
                    EventTracker.trackEvent("mine_feedback_click")
                }
            })
            // hide the setting red dot once the setting entry has been opened
            if (AccelerationSettings.isCheckSettingBarEnabled(requireActivity())) {
                reddotSettingView.visibility = View.GONE
            }
            vSettingItem.setOnClickListener(object : View.OnClickListener {
                var lastClickTime: Long = 0
                override fun onClick(v: View) {
                    val cur = System.currentTimeMillis()
                    val deltaTime = cur - lastClickTime
                    lastClickTime = cur
                    if (deltaTime < 800) {
                        return
                    }
                    EventTracker.trackEvent("mine_setting_click")
                    // Hides the dot at once and stores the flag, so the check above keeps the dot
                    // hidden on later inflations.
                    binding.reddotSettingView.visibility = View.GONE
                    AccelerationSettings.setCheckSettingBarState(requireActivity(), true)
                    SettingActivity.start(v.context)
                }
            })
            vAboutItem.setOnClickListener(object : View.OnClickListener {
                var lastClickTime: Long = 0
                override fun onClick(v: View?) {
                    val cur = System.currentTimeMillis()
                    val deltaTime = cur - lastClickTime
                    lastClickTime = cur
                    if (deltaTime < 800) {
                        return
                    }
                    AboutActivity.launcher.start(v!!.context)
                    EventTracker.trackEvent("mine_about_click")
                }
            })
        }
        return binding
    }

    override fun createViewModel(): MeViewModel {
        return ViewModelProvider(this).get(MeViewModel::class.java)
    }
}
