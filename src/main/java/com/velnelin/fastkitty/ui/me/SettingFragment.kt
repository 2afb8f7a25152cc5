/*
 * Builds and drives the settings screen under "me". It handles logout, the dual-channel
 * acceleration and accelerate-on-start toggles, the notification status row, cache clearing and a
 * toggle for deleting install packages. createBinding wires every view and observes the view
 * model's LiveData: userInfo, loginOutResult, cacheSize and notificationBarState. Login state
 * reaches the screen in two ways: LoginSession is read once when the activity is created, and
 * later changes arrive as SearchAction events on EventBus. An install broadcast receiver is
 * registered in preInit and released in onDestroy, which is also where the EventBus subscription
 * ends.
 */
package com.velnelin.fastkitty.ui.me

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.accelerate.AccelerateManager
import app.accelerate.LoginSession
import app.dialog.CommonDialog
import app.download.DownloadKeys
import app.model.state.ApiResult
import app.netutil.EventTracker
import app.netutil.FileSizeUtil
import app.netutil.NotificationUtils
import app.netutil.ToastUtils
import app.netutil.dpToPx
import app.prefs.PrefsFacade
import app.prefs2.AccelerationSettings
import app.prefs2.ServerConfigStore
import app.search.model.SearchAction
import com.velnelin.fastkitty.databinding.FragmentSettingBinding
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.BaseFragment
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.web.WebViewActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingFragment : BaseFragment<FragmentSettingBinding, SettingViewModel>(), AppInstallReceiver.InstallListener {
    // 应用安装广播接收器
    private var installReceiver: AppInstallReceiver? = null

    companion object {
        fun newInstance() = SettingFragment()
    }

    private fun showLogoutButton() {
        binding.btnLogout.visibility = View.VISIBLE
    }

    /**
     * Stops any running acceleration before hiding the button, so a logged-out screen never leaves
     * acceleration running.
     */
    private fun hideLogoutButton() {
        val isAccelerating = AccelerateManager.instance.isAccelerating.value == true
        if (isAccelerating) {
            AccelerateManager.instance.stopAccelerate()
        }
        binding.btnLogout.visibility = View.GONE
    }

    /**
     * Sets the button from the current session first, then registers on EventBus so later login or
     * logout events update it. onDestroy pairs this registration with unregister.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (LoginSession.instance.isLoggedIn()) {
            showLogoutButton()
        } else {
            hideLogoutButton()
        }
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        activity?.let { activity ->
            installReceiver?.let { receiver ->
                AppInstallReceiver.unregister(activity, receiver)
            }
        }
    }

    /**
     * Delivered on the main thread because both branches touch views. Only the two listed action
     * strings have an effect; any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(searchAction: SearchAction) {
        when (searchAction.action) {
            "login_out" -> {
                hideLogoutButton()
            }

            "login_success" -> {
                showLogoutButton()
            }
        }

    }

    /**
     * Re-reads notification permission each time the screen resumes, for example after returning
     * from the system settings opened by the reminder row. The value goes through the view model
     * so that the observer in createBinding updates the label and row height.
     */
    override fun onResume() {
        super.onResume()
        viewModel.setNotificationBarState(
            if (NotificationUtils.instance.areNotificationsEnabled(requireActivity())) "已开启" else "未开启"
        )
    }

    /**
     * Passes this fragment as the listener, so install broadcasts reach onAppInstalled below.
     */
    override fun preInit() {
        activity?.let { activity ->
            installReceiver = AppInstallReceiver.register(activity).apply {
                setOnInstallListener(this@SettingFragment)
            }
        }
    }

    /**
     * Any package install relaunches MainActivity with a "from" extra, whatever the package name.
     */
    override fun onAppInstalled(packageName: String) {
        val tintent = Intent(context, MainActivity::class.java)
        tintent.putExtra("from", "SettingActivity")
        startActivity(tintent)
    }

    override fun onAppUninstalled(packageName: String) {
    }

    override fun createViewModel(): SettingViewModel {
        val vm = ViewModelProvider(this)[SettingViewModel::class.java]

        return vm
    }

    /**
     * Reads viewModel, so createViewModel must already have run. Each listener and observer for
     * the screen is attached here before the binding is returned.
     */
    override fun createBinding(): FragmentSettingBinding {
        val binding = FragmentSettingBinding.inflate(layoutInflater)
        // Starts the size calculation first; the result arrives later through cacheSize and fills
        // in the cache label.
        viewModel.calculateCacheSize(requireActivity())
        viewModel.cacheSize.observe(viewLifecycleOwner) { cacheSizeContent ->
            binding.tvClearTheCacheContent.text = cacheSizeContent
        }

        binding.btnLogout.setOnClickListener {
            EventTracker.trackEvent("mine_logout_click")
            // While acceleration is running, logout needs confirmation in a dialog; otherwise it
            // starts at once. Both paths end in loadLoginOut.
            if (AccelerateManager.instance.isAccelerating.value == true) {
                CommonDialog(
                    it.context,
                    content = "正在加速中，退出后无法使用加速功能，确认退出？",
                    confirmText = "退出",
                ).apply {
                    setCallback(object : CommonDialog.Callback() {
                        override fun onConfirm() {
                            viewModel.loadLoginOut()
                        }
                    })
                    setConfirmTextColor(Color.parseColor("#2C7DFB"))
                    show()
                }
            } else {
                viewModel.loadLoginOut()
            }
        }
        binding.ivDualChannelAccelerate.setOnClickListener {
            val url = ServerConfigStore.getDualChannelHelpUrl()
            // With an empty URL the tap does nothing and records no event.
            if (url.isNotEmpty()) {
                WebViewActivity.start(it.context, url)
                EventTracker.trackEvent("mine_setting_two_channel_h5")
            }

        }
        // Initial shows the loading indicator, while Done and Failure dismiss it; Failure also
        // toasts the API error message. Any other state leaves the UI unchanged.
        viewModel.userInfo.observe(viewLifecycleOwner) {
            when {
                it == ApiResult.Initial -> {
                    showLoading()
                }

                it == ApiResult.Done -> {
                    dismissLoading()
                }

                it is ApiResult.Failure -> {
                    dismissLoading()
                    val msg = it.apiError.message
                    ToastUtils.instance.showMessage(msg)
                }
            }
        }
        // Any emission ends the session locally and closes the host activity; the emitted value is
        // not inspected.
        viewModel.loginOutResult.observe(viewLifecycleOwner) {
            viewModel.logout()
            activity?.finish()
        }
        binding.ivDoubleChannelAccelerationIcon.setChecked(
            AccelerationSettings.isDoubleChannelAccelerationEnabled(
                requireActivity()
            )
        )

        // Turning the feature on requires confirming a dialog, and the icon and stored setting
        // only change in onConfirm. Turning it off takes effect immediately.
        binding.ivDoubleChannelAccelerationCover.setOnClickListener {
            if (!AccelerationSettings.isDoubleChannelAccelerationEnabled(requireActivity())) {
                CommonDialog(
                    requireActivity(),
                    content = "开启“双通道加速”将消耗部分流量，是否确认开启？",
                    confirmText = "确认",
                ).apply {
                    setCallback(object : CommonDialog.Callback() {
                        override fun onConfirm() {
                            binding.ivDoubleChannelAccelerationIcon.setChecked(true)
                            AccelerationSettings.setDoubleChannelAcceleration(activity!!, true)
                            EventTracker.trackEvent("mine_setting_two_channel_switch", mapOf("switch" to "on"))
                        }
                    })
                    setConfirmTextColor(Color.parseColor("#2C7DFB"))
                    show()
                }
            } else {
                binding.ivDoubleChannelAccelerationIcon.setChecked(false)
                AccelerationSettings.setDoubleChannelAcceleration(requireActivity(), false)
                EventTracker.trackEvent("mine_setting_two_channel_switch", mapOf("switch" to "off"))
            }
        }

        binding.ivAcceleratedStartGameIcon.setChecked(
            AccelerationSettings.isAcceleratedStartGame(
                requireActivity()
            )
        )
        // Every change is saved straight away with no confirmation.
        binding.ivAcceleratedStartGameIcon.setOnCheckedChangeListener { _, isChecked ->
            AccelerationSettings.setAcceleratedStartGameState(
                requireActivity(),
                isChecked
            )
        }
        // Sets the label right away so the row shows a state before onResume posts its value.
        binding.tvMessageReminderSettingState.text =
            if (NotificationUtils.instance.areNotificationsEnabled(requireActivity())) "已开启" else "未开启"
        viewModel.notificationBarState.observe(viewLifecycleOwner) {
            binding.tvMessageReminderSettingState.text = it
            val layoutParams = binding.rlMessageReminderSetting.layoutParams
            // The text is compared with the same literal that onResume posts. A result of "已开启"
            // gives a 50dp row with the prompt hidden; any other text gives a 68dp row with the
            // prompt shown.
            if (binding.tvMessageReminderSettingState.text == "已开启") {
                layoutParams.height = dpToPx(50f).toInt()
                binding.rlMessageReminderSetting.layoutParams = layoutParams
                binding.tvMessageReminderSettingPrompt.visibility = View.GONE
            } else {
                layoutParams.height = dpToPx(68f).toInt()
                binding.rlMessageReminderSetting.layoutParams = layoutParams
                binding.tvMessageReminderSettingPrompt.visibility = View.VISIBLE
            }
        }
        binding.rlMessageReminderSetting.setOnClickListener {
            // Opens system notification settings only while notifications show as not enabled.
            if (binding.tvMessageReminderSettingState.text == "未开启") {
                NotificationUtils.instance.openAppNotificationSettings(requireActivity())
            }
        }
        binding.rlClearTheCache.setOnClickListener {
            // The dialog only opens when the displayed size passes isValidCacheSize; its message
            // repeats that size.
            if (FileSizeUtil.instance.isValidCacheSize(binding.tvClearTheCacheContent.text.toString())) {
                CommonDialog(
                    it.context,
                    content = "清理缓存会移除当前进行中和已完成的下载任务（${binding.tvClearTheCacheContent.text}），是否确认清理？",
                    confirmText = "清理缓存",
                ).apply {
                    setCallback(object : CommonDialog.Callback() {
                        override fun onConfirm() {
                            EventTracker.trackEvent("mine_setting_cache_clear")
                            // Clears the database, then deletes cacheDir, then recalculates. The
                            // recalculation makes cacheSize emit a fresh value, so the label
                            // reflects the cleared state.
                            viewModel.clearDataBase()
                            FileSizeUtil.instance.deleteRecursively(viewModel.cacheDir)
                            viewModel.calculateCacheSize(activity!!)

                        }
                    })
                    setConfirmTextColor(Color.parseColor("#2C7DFB"))
                    show()
                }
            }
        }

        binding.ivDeleteApkSettingIcon.setChecked(AccelerationSettings.isDeleteApkEnabled(requireActivity()))
        // Writes the new state to two stores: AccelerationSettings and the IS_PACKAGE_AUTOCLEAR
        // key in PrefsFacade. Both are written together so they stay in step.
        binding.ivDeleteApkSettingIcon.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                EventTracker.trackEvent("mine_install_delete_package_switch", mapOf("switch" to "on"))
            } else {
                EventTracker.trackEvent("mine_install_delete_package_switch", mapOf("switch" to "off"))
            }
            AccelerationSettings.setDeleteApkState(requireActivity(), isChecked)
            PrefsFacade.set(DownloadKeys.IS_PACKAGE_AUTOCLEAR, isChecked)
        }

        return binding
    }
}
