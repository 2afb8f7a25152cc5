// Stand-in for ics-openvpn's CIDRIP (ics-openvpn is not served here): an address with a prefix length.
package de.blinkt.openvpn.core;

public class CIDRIP {
    public final String mIp;
    public final int len;

    public CIDRIP(String ip, int len) {
        this.mIp = ip;
        this.len = len;
    }

    @Override
    public String toString() {
        return mIp + "/" + len;
    }
}
