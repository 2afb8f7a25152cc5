/*
 * Numbers the DNS sources stored in a task's "download.open.http.dns" extra: 0 is the system
 * resolver, and 1 and 2 select HTTP DNS services in DnsResolver. DnsHostSwitcher cycles through
 * them by incrementing and wrapping at values().length, so the numbers must stay contiguous from
 * 0. valueOf(int) returns null for any other number.
 */
package app.download.dns2;

public enum DnsType {
    LocalDns(0),
    TXDns(1),
    ALDns(2);

    public int mType = 0;

    DnsType(int type) {
        mType = type;
    }

    public int getValue() {
        return mType;
    }

    @Override
    public String toString() {
        switch (mType) {
            case 0:
                return "LocalDns";
            case 1:
                return "TXDns";
            case 2:
                return "ALDns";
            default:
                return "";
        }
    }

    public static DnsType valueOf(int dnsType) {
        switch (dnsType) {
            case 0:
                return LocalDns;
            case 1:
                return TXDns;
            case 2:
                return ALDns;
            default:
                return null;
        }
    }
}
