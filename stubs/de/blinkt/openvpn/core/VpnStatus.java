// Stand-in for ics-openvpn's VpnStatus (ics-openvpn is not served here): the state broadcast between
// the VPN engine and the app. It keeps the last state and hands it to each listener that is added.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final String TAG = "VpnStatus";

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();

    private static String lastState = "NOPROCESS";
    private static String lastStateMessage = "";
    private static int lastStateResId = 0;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static Intent lastIntent = null;
    private static String connectedVpnUuid;

    private static long bytesIn;
    private static long bytesOut;

    public static synchronized void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            listener.updateState(lastState, lastStateMessage, lastStateResId, lastLevel, lastIntent);
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void updateStateString(String state, String msg, int resId, ConnectionStatus level, Intent intent) {
        lastState = state;
        lastStateMessage = msg;
        lastStateResId = resId;
        lastLevel = level == null ? ConnectionStatus.UNKNOWN_LEVEL : level;
        lastIntent = intent;
        for (StateListener listener : stateListeners) {
            listener.updateState(lastState, lastStateMessage, lastStateResId, lastLevel, lastIntent);
        }
    }

    public static synchronized void setConnectedVPNProfile(String uuid) {
        connectedVpnUuid = uuid;
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static synchronized boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED && lastLevel != ConnectionStatus.LEVEL_AUTH_FAILED;
    }

    public static void logException(Exception e) {
        Log.e(TAG, "VPN error", e);
    }

    public static synchronized void updateByteCount(long in, long out) {
        bytesIn = in;
        bytesOut = out;
    }

    public static void clearLog() {
        bytesIn = 0;
        bytesOut = 0;
    }
}
