/*
 * Gson body for node/netstat.json whose property names match JSON keys.
 */
package com.velnelin.fastkitty.api.networkcheck

data class NetstateResult(val wifi_avg: Int, val mobile_avg: Int, val msg: String, val status: Int)
