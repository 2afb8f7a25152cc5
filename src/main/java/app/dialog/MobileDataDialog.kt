/*
 * Asks before downloading over a non-Wi-Fi network, reusing the common dialog layout with fixed
 * texts. Only the confirm button reaches the Listener. It dismisses first and then calls
 * onConfirm. Cancel or back just closes without notifying anyone.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.DialogCommonBinding

class MobileDataDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle) {
    private val binding = DialogCommonBinding.inflate(layoutInflater)
    private var listener: Listener? = null

    init {
        binding.contentView.text = "当前为非WIFI网络，下载将产生一定的流量费用，是否继续下载"
        binding.cancelBtn.text = "取消"
        binding.confirmBtn.text = "继续下载"
        binding.cancelBtn.setOnClickListener {
            dismiss()
        }
        binding.confirmBtn.setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    abstract class Listener {
        abstract fun onConfirm()
    }
}
