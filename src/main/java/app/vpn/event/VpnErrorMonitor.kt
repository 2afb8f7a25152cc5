package app.vpn.event

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands VPN errors to the listeners registered for the running connection.
 */
object VpnErrorMonitor {
    private val listeners = CopyOnWriteArrayList<VpnErrorListener>()

    fun addListener(listener: VpnErrorListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: VpnErrorListener) {
        listeners.remove(listener)
    }

    fun notifyError(error: Int) {
        for (listener in listeners) {
            listener.onVpnError(error)
        }
    }
}
