/*
 * An activity that hosts the feedback fragment; launch starts it with a feedbackTypeId extra that
 * defaults to -100.
 */
package com.velnelin.fastkitty.ui.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.traceroute.R

@Route(path = "/app/FeedbackActivity")
class FeedbackActivity : BaseActivity() {
    companion object {
        fun launch(context: Context, feedbackTypeId: Int = -100) {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra("feedbackTypeId", feedbackTypeId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492895)
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one; adding it again would place a second copy in the
        // container.
        if (savedInstanceState == null) {
            val fagment = FeedbackFagment.newInstance()
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fagment)
                .commit()
        }
    }
}
