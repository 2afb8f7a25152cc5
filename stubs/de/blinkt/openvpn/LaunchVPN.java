// Stand-in for ics-openvpn's LaunchVPN activity (ics-openvpn is not served here). It looks up the
// profile named by EXTRA_KEY and starts it; the OS VPN permission prompt is skipped because no OS
// tunnel is made here.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction())) {
            VpnProfile profile = ProfileManager.get(this, intent.getStringExtra(EXTRA_KEY));
            if (profile != null) {
                VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", 0, ConnectionStatus.LEVEL_START, null);
                ProfileManager.updateLRU(this, profile);
                VPNLaunchHelper.startOpenVpn(profile, getBaseContext());
            }
        }
        finish();
    }
}
