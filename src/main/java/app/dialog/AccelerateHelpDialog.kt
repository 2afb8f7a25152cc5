/*
 * Shows a fixed-width dialog that offers to open the accelerate help page in WebViewActivity,
 * using a URL read from ServerConfigStore. Both buttons close through the overridden dismiss,
 * which saves the "don't show again" checkbox to AppPreferences before the window closes.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import app.netutil.AppPreferences
import app.netutil.dpToPx
import app.prefs2.ServerConfigStore
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.DialogAccelerateHelpBinding
import com.velnelin.fastkitty.ui.web.WebViewActivity

class AccelerateHelpDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle2) {
    private val binding = DialogAccelerateHelpBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)

        binding.tvCancel.setOnClickListener {
            dismiss()
        }
        binding.tvViewHelp.setOnClickListener {
            WebViewActivity.start(context, ServerConfigStore.getAccelerateHelpUrl())
            dismiss()
        }
    }

    /**
     * The checkbox is read at the moment the dialog closes. A ticked box turns the preference off.
     * An unticked box leaves the stored value unchanged, so closing never turns the dialog back
     * on.
     */
    override fun dismiss() {
        if (binding.ignoreCheckBox.isChecked) {
            AppPreferences.instance.setShowAccelerateHelpDialog(false)
        }
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let {
            val lp: WindowManager.LayoutParams? = it.attributes
            lp?.width = dpToPx(300f).toInt()
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
    }
}
