/*
 * Runs a phone-number and SMS-code login screen. Fields and buttons call LoginViewModel, and its
 * sendCodeState, loginState and readMessageSyncState observers show or hide loading, show error
 * toasts and close the activity after a successful login. A successful send starts a 60-second
 * resend countdown that hides the send button. onDestroy saves the timer's remaining time and the
 * time of leaving to AppPreferences, and createBinding uses them to resume the countdown on the
 * next visit. An AppInstallReceiver is registered in preInit and unregistered in onDestroy, and an
 * install event opens MainActivity.
 */
package com.velnelin.fastkitty.ui.login

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.model.state.ApiResult
import app.netutil.AppPreferences
import app.netutil.DeviceInfo
import app.netutil.EventTracker
import app.netutil.ToastUtils
import app.prefs2.MessageStore
import app.prefs2.ServerConfigStore
import com.velnelin.fastkitty.databinding.FragmentLoginBinding
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.BaseFragment
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.web.WebViewActivity

class LoginFragment : BaseFragment<FragmentLoginBinding, LoginViewModel>(), AppInstallReceiver.InstallListener {

    /**
     * Set in preInit and released in onDestroy; stays null if no activity was attached when
     * preInit ran.
     */
    private var installReceiver: AppInstallReceiver? = null

    override fun preInit() {
        activity?.also { context ->
            installReceiver = AppInstallReceiver.register(context).also {
                it.setOnInstallListener(this)
            }
        }
    }

    override fun createViewModel() = ViewModelProvider(this).get(LoginViewModel::class.java)

    override fun createBinding(): FragmentLoginBinding {
        val mBinding = FragmentLoginBinding.inflate(layoutInflater)
        val mViewModel = viewModel

        mViewModel.sendCodeState.observe(viewLifecycleOwner) { result ->
            when (result) {
                ApiResult.Initial -> showLoading()
                ApiResult.Done -> {
                    dismissLoading()

                    // Starts the 60 000 ms resend lockout: the countdown label replaces the send
                    // button until CountdownTimer.onFinish swaps them back.
                    countDownTimer = CountdownTimer(60 * 1000)
                    countDownTimer!!.start()
                    mBinding.tvCountdown.visibility = View.VISIBLE
                    mBinding.tvSendCode.visibility = View.GONE
                    // This number is prefilled into the phone field the next time the binding is
                    // created.
                    AppPreferences.instance.setLastLoginPhoneNumber(binding.etPhone.text.toString())
                }

                is ApiResult.Failure -> {
                    dismissLoading()

                    // CountDownTimer.cancel does not call onFinish, so onFinish is called directly
                    // to restore the send button after a failed send.
                    countDownTimer?.cancel()
                    countDownTimer?.onFinish()
                    ToastUtils.instance.showMessage(result.apiError.message)
                }

                else -> {}
            }
        }
        mViewModel.loginState.observe(viewLifecycleOwner) { result ->
            when (result) {
                ApiResult.Initial -> showLoading()
                ApiResult.Done -> {
                    dismissLoading()
                    ToastUtils.instance.showMessage("登录成功")
                    // The sync reply arrives through readMessageSyncState, whose observer clears
                    // the stored nids again.
                    viewModel.readMessageSync()
                    MessageStore.setNids("")
                    val sim = DeviceInfo.instance
                    EventTracker.instance.trackEvent(
                        eventId = "mine_login_success",
                        map =  mapOf(
                            "type" to "Code", // 登录、注册类型
                            "Card_status" to sim.getSimStateLabel(),
                            "Card_type" to sim.getSimOperatorName2(),
                            "Card_serial_number" to sim.getSimOperator2()
                        )
                    )
                    activity?.finish()
                }

                is ApiResult.Failure -> {
                    dismissLoading()
                    ToastUtils.instance.showMessage(result.apiError.message)
                }

                else -> {}
            }
        }
        mViewModel.readMessageSyncState.observe(viewLifecycleOwner) {
            MessageStore.setNids("")
        }

        mBinding.ivClose.setOnClickListener {
            activity?.finish()
        }
        mBinding.tvSendCode.setOnClickListener {
            val phone: String = mBinding.etPhone.text.toString()
            viewModel.sendCode(phone)
            EventTracker.instance.trackEvent("mine_login_get_verification_code")
        }

        // A server value of "1" forces the agreement box on without saving it; any other value
        // restores the user's last saved choice.
        if (ServerConfigStore.getProtocolDefaultStatus() == "1") {
            mBinding.ivAgree.isSelected = true
        } else {
            mBinding.ivAgree.isSelected = AppPreferences.instance.getAgreeLoginPagePrivacy()
        }
        mBinding.tvLogin.setOnClickListener {
            EventTracker.instance.trackEvent("mine_login_button_click")
            // Login is blocked with a toast until the agreement box is selected.
            if (!mBinding.ivAgree.isSelected) {
                ToastUtils.instance.showMessage("请确认并同意隐私协议条款")
                return@setOnClickListener
            }
            val phone: String = mBinding.etPhone.text.toString()
            val code: String = mBinding.etCode.text.toString()
            viewModel.login(phone, code)
        }
        // A null or empty saved number skips the prefill. The text watcher is attached only
        // afterwards, so its onTextChanged does not run for this setText, and the clear icon and
        // send button are set here by hand. The send button is enabled whatever the number's
        // length.
        AppPreferences.instance.getLastLoginPhoneNumber()?.takeIf { it.isNotEmpty() }?.let { lastPhone ->
            mBinding.etPhone.setText(lastPhone)
            mBinding.vClearPhone.visibility = View.VISIBLE
            mBinding.tvSendCode.isEnabled = true
        }
        mBinding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                mBinding.vClearPhone.visibility = if (sequence.isNullOrEmpty()) View.GONE else View.VISIBLE
                // Sending is enabled only at exactly 11 characters, so 10 or 12 digits leave it
                // disabled.
                mBinding.tvSendCode.isEnabled = sequence?.length == 11
                updateLoginButtonState()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        mBinding.etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                updateLoginButtonState()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        mBinding.vClearPhone.setOnClickListener {
            mBinding.etPhone.setText("")
        }
        mBinding.vAgree.setOnClickListener {
            mBinding.ivAgree.isSelected = !mBinding.ivAgree.isSelected
            AppPreferences.instance.setAgreeLoginPagePrivacy(mBinding.ivAgree.isSelected)
        }
        mBinding.tvPrivacy.setOnClickListener {
            openUrl(ServerConfigStore.getPrivacyProtocolUrl())
        }
        mBinding.tvProtocol.setOnClickListener {
            openUrl(ServerConfigStore.getUserProtocolUrl())
        }

        // Resumes a countdown saved by an earlier onDestroy. Example: 45 000 ms were left and the
        // user returns 20 000 ms later, so a 25 000 ms timer starts. If they return after 50 000
        // ms, elapsed time is not less than the remaining time, no timer starts and the send
        // button stays visible.
        AppPreferences.instance.let { prefs ->
            val leaveTime = prefs.getLeaveLoginPageTime()
            val remainingTime = prefs.getLoginPhoneCodeRemainTime()
            if (remainingTime > 0 && leaveTime > 0) {
                val currentTime = System.currentTimeMillis()
                val timeElapsed = currentTime - leaveTime
                if (timeElapsed < remainingTime) {
                    countDownTimer = CountdownTimer(remainingTime - timeElapsed)
                    countDownTimer!!.start()
                    mBinding.tvCountdown.visibility = View.VISIBLE
                    mBinding.tvSendCode.visibility = View.GONE
                }
            }
        }

        return mBinding
    }

    /**
     * Set by a successful send or by the restore block. It stays non-null after the timer
     * finishes, so onDestroy then saves whatever remainingMillis last held.
     */
    private var countDownTimer: CountdownTimer? = null

    /**
     * Only checks that both fields are non-empty; the phone length is checked only for the send
     * button.
     */
    private fun updateLoginButtonState() {
        binding.tvLogin.isEnabled = binding.etPhone.text.isNotEmpty() && binding.etCode.text.isNotEmpty()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saves the remaining time together with the current wall-clock time, which the restore
        // block in createBinding subtracts to work out how long the user was away.
        countDownTimer?.also {
            it.cancel()
            AppPreferences.instance.also { prefs ->
                prefs.setLoginPhoneCodeRemainTime(it.remainingMillis)
                prefs.setLeaveLoginPageTime(System.currentTimeMillis())
            }
        }
        activity?.also { context ->
            installReceiver?.let {
                AppInstallReceiver.unregister(context, it)
            }
        }
    }

    /**
     * Runs for any installed package, since packageName is not read, and opens MainActivity with
     * the extra "from" set to "LoginActivity".
     */
    override fun onAppInstalled(packageName: String) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("from","LoginActivity")
        startActivity(intent)
    }

    override fun onAppUninstalled(packageName: String) {
    }

    /**
     * Ticks every 1000 ms. remainingMillis starts at the full duration, so onDestroy saves a
     * usable value even before the first tick.
     */
    inner class CountdownTimer(millis: Long): CountDownTimer(millis, 1000) {

        var remainingMillis : Long = millis

        override fun onTick(millisUntilFinished: Long) {
            remainingMillis = millisUntilFinished
            // Integer division gives whole seconds, e.g. 59 400 ms shows "59s".
            binding.tvCountdown.text = "${millisUntilFinished / 1000}s"
        }

        override fun onFinish() {
            binding.tvCountdown.visibility = View.GONE
            binding.tvSendCode.visibility = View.VISIBLE
        }
    }

    private fun openUrl(url: String) {
        // An empty URL from the server config opens nothing.
        url.takeIf { it.isNotEmpty() }?.let {
            activity?.also { context ->
                WebViewActivity.start(context, it)
            }
        }
    }

    companion object Factory {
        fun create() = LoginFragment()
    }
}
