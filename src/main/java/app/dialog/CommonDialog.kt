/*
 * Builds a reusable confirm/cancel dialog from text passed at construction and reports user
 * actions through an optional Callback set afterwards. Each button calls its callback method and
 * then dismiss, which fires onDismiss. A confirm press therefore yields onConfirm followed by
 * onDismiss. Calling onCancel after construction turns the dialog into a single-button layout.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.DialogCommonBinding

/**
 * 通用Dialog
 */
class CommonDialog(
    context: Context,
    title: String? = null,
    content: String,
    cancelText: String? = null,
    confirmText: String? = null
) : Dialog(context, R.style.CommonDialogStyle) {
    private val binding = DialogCommonBinding.inflate(layoutInflater)
    private var callback: Callback? = null

    init {
        // An empty content string keeps the layout's default text instead of blanking it. A null
        // button label also keeps the layout's label.
        if (content.isNotEmpty()) {
            binding.contentView.text = content
        }
        if (cancelText != null) {
            binding.cancelBtn.text = cancelText
        }
        if (confirmText != null) {
            binding.confirmBtn.text = confirmText
        }
        binding.cancelBtn.setOnClickListener {
            callback?.onCancel()
            dismiss()
        }
        binding.confirmBtn.setOnClickListener {
            callback?.onConfirm()
            dismiss()
        }
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
    }

    /**
     * onDismiss fires before the window closes. It also fires for closes that don't come from the
     * buttons.
     */
    override fun dismiss() {
        callback?.onDismiss()
        super.dismiss()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * This does not report a cancel. It hides the cancel button and divider, then anchors the
     * confirm button's left edge to the container so it fills the row alone.
     */
    fun onCancel() {
        binding.cancelBtn.visibility = View.GONE
        binding.divider.visibility = View.GONE
        val lp = binding.confirmBtn.layoutParams as ConstraintLayout.LayoutParams
        lp.leftToLeft = binding.containerView.id
        binding.confirmBtn.setBackgroundResource(R.drawable.shape_round_corner_button_16)
    }

    fun setConfirmTextColor(color: Int) {
        binding.confirmBtn.setTextColor(color)
    }

    /**
     * Subclasses must implement onConfirm; the other two methods default to doing nothing.
     */
    abstract class Callback {

        abstract fun onConfirm()

        open fun onCancel() {}

        open fun onDismiss() {}
    }
}
