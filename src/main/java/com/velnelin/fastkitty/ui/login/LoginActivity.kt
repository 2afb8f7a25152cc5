/*
 * Hosts the login screen: on a fresh creation it adds a LoginFragment to the container view, and
 * other code opens it through start.
 */
package com.velnelin.fastkitty.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.traceroute.R

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492895)

        // After recreation the fragment manager restores the fragment it already held, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = LoginFragment.create()
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .commit()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

}
