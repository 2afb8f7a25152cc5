/*
 * Holds the outcome of resolving one host name: the addresses found, which resolver produced them,
 * when it happened, and any error. Four constructors cover a ready address list, a comma/semicolon
 * string, a JSON object with an "ips" array, and a failure with a status code. hasError and
 * isFresh decide whether a result can be reused. An error or disabled result is never fresh;
 * otherwise freshness is its age measured against ttlSeconds.
 */
package app.download.cdn;

import android.text.TextUtils;

import app.prefs.PrefsFacade;
import app.util.JsonUtils;
import app.download.DownloadKeys;
import app.download.dns2.DnsType;
import app.download.util.DownloadUtils;

import common.log.AppLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CdnHostResult {
    public int statusCode;
    public String hostName;
    public Throwable throwable;
    public List<InetAddress> ips = new ArrayList<>();
    public DnsType dnsType = DnsType.LocalDns;
    public long resolvedAt;
    /**
     * Read from preferences once per instance, so a later preference change only affects results
     * built afterwards.
     */
    public int ttlSeconds = (Integer) PrefsFacade.get(DownloadKeys.DOWNLOAD_HTTPDNS_TTL);
    public boolean dnsDisabled;

    /**
     * Keeps the caller's list object itself as ips, so later changes to that list show here;
     * resolvedAt is not set on this path.
     */
    public CdnHostResult(String name, List<InetAddress> addrs) {
        hostName = name;
        ips = addrs;
    }

    public CdnHostResult(String name, String result) {
        hostName = name;
        if (TextUtils.isEmpty(result)) {
            dnsDisabled = true;
        } else {
            String[] array = result.split("\\,");
            final String ipList = array.length > 0 ? array[0] : result;
            final String[] ipArray = ipList.split("\\;");
            // A string made only of semicolons, such as ";", splits to zero elements and ends up
            // here.
            if (ipArray.length < 1) {
                throw new NullPointerException("net result strIP is empty !");
            }
            addIps(ipArray);
            // Stamped only after parsing, so isFresh measures age from this moment.
            resolvedAt = System.currentTimeMillis();
        }
    }

    public final void addIps(final String... elements) {
        // The try wraps the whole loop, so the first address that fails to resolve stops the rest
        // from being added, while earlier ones stay.
        try {
            for (String ip : elements) {
                ips.add(InetAddress.getByName(ip));
            }
        } catch (UnknownHostException ex) {
            AppLogger.error(ex);
        }
    }

    public CdnHostResult(String name, JSONObject jsonObject) {
        hostName = name;
        // A missing "ips" key marks DNS as disabled, while a null or empty array just leaves ips
        // empty; resolvedAt is not set on this path either.
        if (jsonObject.has("ips")) {
            JSONArray array = JsonUtils.getJSONArray("ips", jsonObject);
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    final String ip = JsonUtils.getStringAt(i, array);
                    addIps(ip);
                }
            }
        } else {
            dnsDisabled = true;
        }
    }

    public CdnHostResult(Throwable ex, int code) {
        throwable = ex;
        statusCode = code;

    }

    public List<InetAddress> getIps() {
        return ips;
    }

    public DnsType getDnsType() {
        return dnsType;
    }

    public String getHostName() {
        return hostName;
    }

    public boolean isDnsDisabled() {
        return dnsDisabled;
    }

    public boolean isFresh() {
        // Age is whole seconds by integer division: resolved 59.9 s ago with a 60 s TTL gives 59 <
        // 60, so fresh; at 60.0 s it is stale.
        return hasError() ? false : (System.currentTimeMillis() - resolvedAt) / 1000 < ttlSeconds;
    }

    public String getDebugInfo() {
        return toString() + "\n" + DownloadUtils.throwableToString(throwable);
    }

    @Override
    public String toString() {
        return "CdnModel{" +
                "mDnsType=" + dnsType +
                ", mHostName=" + hostName +
                ", ips=" + ips +
                '}';
    }

    public boolean hasError() {
        return throwable != null || dnsDisabled;
    }

    public void setDnsType(DnsType mDnsType) {
        this.dnsType = mDnsType;
    }

    /**
     * Writes only the status code and the throwable text into the caller's object; a null object
     * is ignored.
     */
    public void toJson(final JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        final String throwableMsg = DownloadUtils.throwableToString(throwable);
        jsonObject.put("statusCode", statusCode);
        jsonObject.put("throwable", throwableMsg);
    }
}
