/*
 * Shows toasts on the application context and keeps at most one of its own on screen, because each
 * new message cancels the previous one first.
 */
package app.netutil

import android.widget.Toast
import androidx.annotation.StringRes
import com.velnelin.fastkitty.VPNApplication

object ToastUtils {
    @JvmStatic val instance get() = this
    private var currentToast: Toast? = null
    fun showResource(@StringRes stringResId: Int) {
        val msg = VPNApplication.context.getString(stringResId)
        showMessage(msg)
    }

    fun showMessage(
        msg: String,
        duration: Int = Toast.LENGTH_SHORT,
        gravity: Int = 0,
        xOffset: Int = 0,
        yOffset: Int = 0
    ) {
        cancelToast()
        val toast = Toast.makeText(VPNApplication.context, msg, duration)
        // A gravity of 0 keeps the system's default toast position and ignores the offsets.
        if (gravity != 0) {
            toast.setGravity(gravity, xOffset, yOffset)
        }
        toast.show()
        currentToast = toast
    }

    fun cancelToast() {
        currentToast?.cancel()
    }
}
