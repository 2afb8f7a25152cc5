/*
 * Hosts NetworkCheckFragment for a game and VPN node passed through the intent. start writes them
 * under the keys NetworkCheckGame and node, and onCreate reads them back under the same keys, so
 * both places must change together.
 */
package com.velnelin.fastkitty.ui.networkcheck

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.traceroute.R

class NetworkCheckActivity: BaseActivity() {

    companion object {
        fun start(context: Context, game: Game, node: VpnNode) {
            val starter = Intent(context, NetworkCheckActivity::class.java)
                .putExtra("NetworkCheckGame", game)
                .putExtra("node", node)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_check)
        // On a recreated activity savedInstanceState is non-null, so the fragment is not replaced
        // a second time.
        if (savedInstanceState == null) {
            val game = intent.getParcelableExtra<Game>("NetworkCheckGame")
            val node = intent.getParcelableExtra<VpnNode>("node")
            // If either extra is missing, the container is left empty.
            if (null != game && null != node) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, NetworkCheckFragment.newInstance(game, node))
                    .commitNow()
            }
        }
    }

}
