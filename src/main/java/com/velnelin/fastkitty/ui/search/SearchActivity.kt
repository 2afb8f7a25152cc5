/*
 * Hosts the search screen: it sets the activity layout and, on first creation only, adds a
 * SearchFragment to the container; start launches it from any Context.
 */
package com.velnelin.fastkitty.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.traceroute.R

class SearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // A restored state already holds the fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = SearchFragment.newInstance()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment)
                .commit()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }
}
