/*
 * Hosts the acceleration screen. start or startWithCurrent packs a Game and a VpnNode into the
 * launching Intent as the "game" and "node" extras, and onCreate reads them back to put an
 * AccelerateFragment in the container.
 */
package com.velnelin.fastkitty.ui.accelerate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.accelerate.AccelerateManager
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.traceroute.R

class AccelerateActivity : BaseActivity() {

    companion object {
        /**
         * The !! assertions throw if AccelerateManager has no current game or node, so call this
         * only once both are set.
         */
        fun startWithCurrent(context: Context) {
            val game = AccelerateManager.instance.currentGame!!
            val node = AccelerateManager.instance.currentNode!!
            start(context, game, node)
        }

        fun start(context: Context, game: Game, node: VpnNode) {
            context.startActivity(Intent(context, AccelerateActivity::class.java).apply {
                putExtra("game", game)
                putExtra("node", node)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accelerate)
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself.
        if (savedInstanceState == null) {
            val game = intent.getParcelableExtra<Game?>("game")
            val node = intent.getParcelableExtra<VpnNode?>("node")
            if (game != null && node != null) {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, AccelerateFragment.newInstance(game, node))
                        .commitNow()
            }
        }
    }
}
