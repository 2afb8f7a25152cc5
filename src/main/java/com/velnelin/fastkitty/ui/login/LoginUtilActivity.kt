/*
 * Hosts the login flow in its own activity: start launches it from any Context, and onCreate
 * places a LoginUtilFragment into R.id.container of the activity_main layout.
 */
package com.velnelin.fastkitty.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.traceroute.R

class LoginUtilActivity : BaseActivity() {
    companion object Launcher {
        val launcher get() = this
        fun start(context: Context) {
            val intent = Intent(context, LoginUtilActivity::class.java)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the existing fragment, so adding only on
        // first creation avoids a duplicate.
        if (savedInstanceState == null) {
            val fragment = LoginUtilFragment.newInstance()
            supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
        }
    }
}
