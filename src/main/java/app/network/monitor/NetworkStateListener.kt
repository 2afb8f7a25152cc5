package app.network.monitor

/**
 * Told when the device's network comes back (0) or is lost (1).
 */
interface NetworkStateListener {
    fun onVpnPermissionResult(result: Int)
}
