/*
 * Holds VPN settings as a string-to-string map under the vpn key.
 */
package com.velnelin.fastkitty.api.game

data class VpnConfig(
    val vpn:HashMap<String,String>
)
