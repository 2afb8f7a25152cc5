/*
 * Shows the login prompt layout centred, with no background dimming and no close on an outside
 * tap. The key listener returns false, so keys still get default handling. A back press inside
 * LoginUtilActivity turns cancelling off.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.ui.login.LoginUtilActivity

class LoginPromptDialog(context: Context) : Dialog(context, R.style.TransparentFullScreenDialog) {
    init {
        setContentView(R.layout.dialog_login_prompt)
        window?.attributes?.gravity = Gravity.CENTER
        window?.setDimAmount(0f)
        setCanceledOnTouchOutside(false)
        // 在登录页中按返回键后不再允许取消
        setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK && context is LoginUtilActivity) {
                setCancelable(false)
            }
            false
        }
    }
}
