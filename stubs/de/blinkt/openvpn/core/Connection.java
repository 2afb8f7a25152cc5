// Stand-in for ics-openvpn's Connection (ics-openvpn is not served here): one server entry of a profile.
package de.blinkt.openvpn.core;

import java.io.Serializable;

public class Connection implements Serializable {
    public String mServerName = "";
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
}
