package app.network.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.velnelin.fastkitty.VPNApplication
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches the default network and tells the registered listeners, on the main thread, when it
 * becomes available (0) or is lost (1). The system callback is registered while at least one
 * listener is.
 */
object NetworkStateMonitor {
    const val NETWORK_AVAILABLE = 0
    const val NETWORK_LOST = 1

    private val listeners = CopyOnWriteArrayList<NetworkStateListener>()

    private val mainHandler = Handler(Looper.getMainLooper())

    private var registered = false

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            dispatch(NETWORK_AVAILABLE)
        }

        override fun onLost(network: Network) {
            dispatch(NETWORK_LOST)
        }
    }

    fun register(listener: NetworkStateListener) {
        listeners.addIfAbsent(listener)
        if (!registered) {
            connectivityManager()?.let {
                // The default-network callback exists from Android N; before it, any network with
                // internet access is followed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    it.registerDefaultNetworkCallback(callback)
                } else {
                    val request = NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build()
                    it.registerNetworkCallback(request, callback)
                }
                registered = true
            }
        }
    }

    fun unregister(listener: NetworkStateListener) {
        listeners.remove(listener)
        if (listeners.isEmpty() && registered) {
            registered = false
            connectivityManager()?.unregisterNetworkCallback(callback)
        }
    }

    private fun dispatch(result: Int) {
        mainHandler.post {
            for (listener in listeners) {
                listener.onVpnPermissionResult(result)
            }
        }
    }

    private fun connectivityManager(): ConnectivityManager? {
        return VPNApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }
}
