/*
 * Hosts SettingFragment in R.id.container of activity_setting and is opened with start(Context).
 */
package com.velnelin.fastkitty.ui.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.traceroute.R

class SettingActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // The fragment is added only on first creation, since a restored fragment is already
        // attached and adding it again would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, SettingFragment.newInstance())
                .commit()
        }
    }
}
