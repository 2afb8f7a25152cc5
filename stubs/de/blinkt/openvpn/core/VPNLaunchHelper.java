// Stand-in for ics-openvpn's VPNLaunchHelper (ics-openvpn is not served here). No OpenVPN engine or
// OS tunnel runs here: starting a profile reports the engine's usual state sequence at once, ending in
// CONNECTED whose detail names the profile's server as the remote address.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile profile, Context context) {
        String server = "";
        String port = "";
        if (profile.mConnections != null && profile.mConnections.length > 0 && profile.mConnections[0] != null) {
            server = profile.mConnections[0].mServerName;
            port = profile.mConnections[0].mServerPort;
        }
        VpnStatus.setConnectedVPNProfile(profile.getUUID().toString());
        VpnStatus.updateStateString("WAIT", "", 0, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, null);
        VpnStatus.updateStateString("AUTH", "", 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED, null);
        VpnStatus.updateStateString("GET_CONFIG", "", 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED, null);
        VpnStatus.updateStateString("ASSIGN_IP", "", 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED, null);
        VpnStatus.updateStateString("ADD_ROUTES", "", 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED, null);
        VpnStatus.updateStateString("CONNECTED", "SUCCESS,10.8.0.2," + server + "," + port + ",,", 0,
                ConnectionStatus.LEVEL_CONNECTED, null);
    }
}
