/*
 * Hosts AboutFragment in R.id.container and offers a launcher object that starts this activity
 * from any Context.
 */
package com.velnelin.fastkitty.ui.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.traceroute.R

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Adding only on first creation keeps a recreated activity from stacking a second fragment
        // over the one the fragment manager restores.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, AboutFragment.factory.create()).commit()
        }
    }

    class AboutActivityLauncher {
        fun start(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    companion object {
        @JvmField
        val launcher = AboutActivityLauncher()
    }

}
