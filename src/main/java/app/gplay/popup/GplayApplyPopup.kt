/*
 * Full-screen popup that inflates a layout with a tip, two action buttons and a close icon. Both
 * buttons share one click listener supplied by the caller. A touch listener on the root closes the
 * popup on a release above the content panel. A translucent background covers the rest of the
 * screen.
 */
package app.gplay.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velnelin.fastkitty.R

class GplayApplyPopup constructor(
    context: Context,
    itemsOnClick: View.OnClickListener,
    tip: String,
    attributeSet: AttributeSet? = null,

) : PopupWindow(
    context,
    attributeSet,
) {
    private val root = LayoutInflater.from(context).inflate(R.layout.dialog_gplay_apply, null)
    private val tvTip: TextView = root.findViewById(R.id.tv_tip)!!
    private val btnGoOrder: Button = root.findViewById(R.id.btn_go_order)!!
    private val btnGoRegister: Button = root.findViewById(R.id.btn_go_register)!!
    private val ivClose: ImageView = root.findViewById(R.id.iv_close)!!
    private val clGplayApply: ConstraintLayout = root.findViewById(R.id.cl_gplay_apply)!!

    init {
        // An empty tip keeps the layout's default text.
        if (tip.length > 0) {
            tvTip.text = tip
        }

        // Both buttons report to the same listener, so the caller must tell them apart by the View
        // it receives.
        btnGoOrder.setOnClickListener(itemsOnClick)
        btnGoRegister.setOnClickListener(itemsOnClick)
        ivClose.setOnClickListener {
            dismiss()
        }

        isOutsideTouchable = true
        // The release's y is in root coordinates and is compared with the panel's top. With the
        // panel top at 800px, a release at y=500 closes the popup and one at y=900 does not.
        // Returning true consumes every touch that reaches the root.
        root.setOnTouchListener { _, event ->
            val top = clGplayApply.top
            if (event.action == MotionEvent.ACTION_UP) {
                // 如果点击的区域在content上面，则dismiss
                if (event.y.toInt() < top) {
                    dismiss()
                }
            }
            return@setOnTouchListener true
        }
        contentView = root
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = ViewGroup.LayoutParams.MATCH_PARENT

        isFocusable = true
        // The background is semi-transparent black. Setting a background drawable is what lets the
        // outside-touch and focus settings take effect on older platform versions.
        setBackgroundDrawable(ColorDrawable(0x33000000))
        animationStyle = R.style.mypopwindow_anim_style
    }

    fun dismissPopup() {
        dismiss()
    }
}
