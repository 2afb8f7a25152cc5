// Stand-in for ics-openvpn's VpnProfile (ics-openvpn is not served here): the profile fields the app
// fills in, with this build's additions (mDns, config, isDomesticGame). Nothing reads them back here.
package de.blinkt.openvpn;

import de.blinkt.openvpn.core.Connection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public class VpnProfile implements Serializable {
    public static final int TYPE_USERPASS = 3;
    public static final int X509_VERIFY_TLSREMOTE_RDN = 3;

    private final UUID mUuid = UUID.randomUUID();

    public String mName;
    public int mVersion;
    public boolean mUsePull;
    public boolean mUseDefaultRoute;
    public int mX509AuthType;
    public int mAuthenticationType;
    public Connection[] mConnections = new Connection[0];
    public boolean mUseUdp = true;
    public String mUsername;
    public String mPassword;
    public String mCaFilename;
    public String mCipher;
    public String mDataCiphers;
    public boolean mExpectTLSCert;
    public String mCustomRoutes;
    public String mExcludedRoutes;
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mPersistTun;
    public boolean mNobind;
    public boolean mUseLzo;
    public String mVerb;
    public ArrayList<String> mDns = new ArrayList<>();
    public HashMap<String, String> config;
    public boolean isDomesticGame;

    public VpnProfile(String name) {
        mName = name;
    }

    public void clearDefaults() {
        mUsePull = false;
        mUseDefaultRoute = false;
        mUseLzo = false;
        mPersistTun = false;
        mNobind = false;
        mExpectTLSCert = false;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getName() {
        return mName;
    }
}
