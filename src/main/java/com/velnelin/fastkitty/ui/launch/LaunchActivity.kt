/*
 * Entry screen that holds the app behind a privacy agreement. If the stored preference says the
 * user already agreed, it goes straight to the main screen. Otherwise it creates LaunchViewModel,
 * observes the protocol and the loading status, and requests the protocol. Agreeing saves the
 * choice locally, reports the key when there is one and moves on. Disagreeing opens a second
 * dialog that either closes the activity or reopens the same privacy dialog.
 */
package com.velnelin.fastkitty.ui.launch

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.dialog.CommonDialog
import app.dialog.PrivacyDialog
import app.model.state.ApiResult
import app.netutil.AppPreferences
import app.netutil.SdkInitializer
import app.netutil.ToastUtils
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.api.launch.Privacy
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.fastkitty.ui.MainActivity

class LaunchActivity : BaseActivity() {
    override val isTransitionEnabled: Boolean
        get() = false
    /**
     * Initialized only on the not-yet-agreed branch. Everything that reads it runs after that
     * branch, through the observers and dialog callbacks.
     */
    private lateinit var viewModel: LaunchViewModel
    /**
     * Assigned in showPrivacyProtocol. The disagree dialog reopens this same instance, and that
     * dialog can only be reached from this dialog's own callback.
     */
    private lateinit var privacyProtocolDialog: PrivacyDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        // Checked before any ViewModel exists, so a returning user triggers no protocol request.
        if (AppPreferences.getAgreePrivacyProtocol()) {
            navigateToMain()
        } else {
            viewModel = ViewModelProvider(this)[LaunchViewModel::class.java]
            viewModel.privacyLiveData.observe(this) { privacy -> showPrivacyProtocol(privacy) }
            viewModel.statusLiveData.observe(this) {
                // Initial shows the loading indicator. Done and Failure both hide it, and Failure
                // also shows the error message in a toast.
                if (it == ApiResult.Initial) {
                    showLoading()
                } else if (it == ApiResult.Done) {
                    dismissLoading()
                } else if (it is ApiResult.Failure) {
                    dismissLoading()
                    ToastUtils.showMessage(it.apiError.message)
                }
            }
            viewModel.loadPrivacyProtocol()
        }
    }

    private fun navigateToMain() {
        // Runs only here, so SDK setup happens only after agreement, whether stored or just given.
        SdkInitializer.initUmeng()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun showPrivacyProtocol(privacy: Privacy) {
        // A protocol with empty content opens no dialog.
        if (privacy.content.isNullOrEmpty()) {
            return
        }
        privacyProtocolDialog = PrivacyDialog(this, privacy, object : PrivacyDialog.Callback {
            override fun onAgree() {
                val privacyKey = privacy.key
                // The key report is fire-and-forget. The local flag is saved and navigation
                // proceeds whether or not a key exists and whatever the request returns.
                if (!privacyKey.isNullOrEmpty()) {
                    viewModel.agreeProtocol(privacyKey)
                }
                AppPreferences.setAgreePrivacyProtocol(true)
                navigateToMain()
            }

            override fun onDisagree() {
                showPrivacyDialog()
            }
        })
        privacyProtocolDialog.show()
    }

    /**
     * 点击不同意
     */
    private fun showPrivacyDialog() {
        val disagreeDialog = CommonDialog(
            this,
            content = "\u60a8\u9700\u8981\u540c\u610f\u672c\u9690\u79c1\u653f\u7b56\uff0c\u5426\u5219\u6211\u4eec\u5c06\u65e0\u6cd5\u4e3a\u60a8\u63d0\u4f9b\u670d\u52a1",
            cancelText = "\u9000\u51fa\u5e94\u7528",
            confirmText = "\u67e5\u770b\u534f\u8bae"
        )
        disagreeDialog.setConfirmTextColor(Color.parseColor("#2C7DFB"))
        disagreeDialog.setCallback(object : CommonDialog.Callback() {
            override fun onCancel() {
                finish()
            }

            override fun onConfirm() {
                privacyProtocolDialog.show()
            }
        })
        // Both are disabled so the disagree dialog closes only through one of its two buttons.
        disagreeDialog.setCanceledOnTouchOutside(false)
        disagreeDialog.setCancelable(false)
        disagreeDialog.show()
    }
}
