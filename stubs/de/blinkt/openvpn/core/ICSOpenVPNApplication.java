// Stand-in for ics-openvpn's application base class (ics-openvpn is not served here): it keeps the
// application context that the VPN code reads statically.
package de.blinkt.openvpn.core;

import android.app.Application;
import android.content.Context;

public class ICSOpenVPNApplication extends Application {
    private static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = this;
    }

    public static Context getContext() {
        return appContext;
    }
}
