/*
 * Base activity that plays slide animations when an activity opens and finishes, unless a subclass
 * overrides isTransitionEnabled. It also keeps one lazily built dialog that serves as a loading
 * indicator.
 */
package com.velnelin.fastkitty.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velnelin.fastkitty.R
import app.dialog.LoginPromptDialog

open class BaseActivity : AppCompatActivity() {
    private var loadingDialog: LoginPromptDialog? = null

    fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        // Clearing the reference means the next showLoading builds a fresh dialog.
        loadingDialog = null
    }

    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoginPromptDialog(this)
        }
        loadingDialog!!.show()
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish. The incoming screen gets no animation (0), and only the
        // exit slide plays.
        if (isTransitionEnabled) {
            overridePendingTransition(
                0,
                R.anim.anim_push_right_out
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (isTransitionEnabled) {
            overridePendingTransition(
                R.anim.anim_push_left_in, R.anim.anim_push_right_in
            )
        }
        super.onCreate(savedInstanceState)
    }

    protected open val isTransitionEnabled: Boolean
        get() = true
}
