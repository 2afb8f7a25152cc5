/*
 * Wraps the VPN node that a node response carries under "node_info".
 */
package com.velnelin.fastkitty.api.node

import com.google.gson.annotations.SerializedName

data class NodeResult(@SerializedName(
    value = "node_info"
) val node: VpnNode)
