// Stand-in for ics-openvpn's OpenVPNService (ics-openvpn is not served here). No tunnel runs here: a
// bind with START_SERVICE gives the control binder, and stopVPN ends the session as the engine does, by
// reporting NOPROCESS.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN(replaceConnection);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return null;
    }

    // Only a running session is ended; with none running there is nothing to report.
    public boolean stopVPN(boolean replaceConnection) {
        if (!VpnStatus.isVPNActive()) {
            return false;
        }
        VpnStatus.updateStateString("NOPROCESS", "No process running.", 0, ConnectionStatus.LEVEL_NOTCONNECTED, null);
        return true;
    }
}
