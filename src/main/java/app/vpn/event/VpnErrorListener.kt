package app.vpn.event

/**
 * Told when the VPN reports an error while a connection is running.
 */
interface VpnErrorListener {
    fun onVpnError(error: Int)
}
