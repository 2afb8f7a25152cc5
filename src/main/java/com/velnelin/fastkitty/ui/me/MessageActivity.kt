/*
 * Hosts MessageFragment in R.id.container of an ActivityMessageBinding layout. The activity is
 * opened with start() or through its ARouter path.
 */
package com.velnelin.fastkitty.ui.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.velnelin.fastkitty.databinding.ActivityMessageBinding
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.traceroute.R

@Route(path = "/app/MessageActivity")
class MessageActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MessageActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var ui: ActivityMessageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = ActivityMessageBinding.inflate(layoutInflater)
        setContentView(ui.root)

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, MessageFragment.newInstance())
                .commit()
        }
    }
}
