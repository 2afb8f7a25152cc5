/*
 * Holds route and DNS lists and VPN settings; config is matched by field name.
 */
package com.velnelin.fastkitty.api.game

import com.google.gson.annotations.SerializedName

data class RouteResult(
    @SerializedName("route")
    val routeList: List<String>,
    @SerializedName("dns")
    val dnsList:List<String>,
    val config: VpnConfig
)
