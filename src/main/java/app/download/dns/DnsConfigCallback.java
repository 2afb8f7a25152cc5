/*
 * Receives a DnsConfig once it has been obtained.
 */
package app.download.dns;

public interface DnsConfigCallback {
    void onResult(DnsConfig config);
}
