// Stand-in for ics-openvpn's ProfileManager (ics-openvpn is not served here): the saved VPN profiles,
// kept in memory for the life of the process.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileManager {
    private static ProfileManager instance;
    private static VpnProfile lastConnectedProfile;

    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private ProfileManager() {
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    public synchronized void saveProfile(Context context, VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    public void saveProfileList(Context context) {
        // Profiles live in memory only; there is no list to write.
    }

    public static synchronized VpnProfile get(Context context, String profileUUID) {
        if (profileUUID == null) {
            return null;
        }
        return getInstance(context).profiles.get(profileUUID);
    }

    public static synchronized void updateLRU(Context context, VpnProfile profile) {
        lastConnectedProfile = profile;
    }

    public static synchronized void setConntectedVpnProfileDisconnected(Context context) {
        lastConnectedProfile = null;
    }
}
