/*
 * Resolves a host name to CDN addresses by calling one of two HTTP DNS endpoints and wraps the
 * outcome in a CdnHostResult tagged with the DnsType that produced it. queryAliDns sends a signed
 * request with an expiry and parses a JSON reply, while queryTxDns sends an encoded host name and
 * parses a plain-text reply through DnsEncoder. Both share readStream and the same outcome rules:
 * a 200 reply is parsed, any other status becomes a result holding that status code, and any
 * exception becomes a result holding the exception with code -1.
 */
package app.download.dns2;

import common.log.AppLogger;
import android.text.TextUtils;

import app.prefs.PrefsFacade;
import app.util.JsonUtils;
import app.download.DownloadKeys;
import app.download.cdn.CdnHostResult;
import app.download.cdn.DnsEncoder;
import app.download.util.DownloadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpDnsClient {
    public static CdnHostResult queryAliDns(String host) {
        // All sub-hosts of the resource domain are resolved through one fixed host
        if (host.endsWith(".cdnhost.example")) {
            // Reassigning host means the returned result carries the fixed host, so
            // "img.cdnhost.example" comes back as "dl.cdnhost.example"; a bare "cdnhost.example"
            // has no leading dot and is left as is.
            host = "dl.cdnhost.example";
        }
        HttpURLConnection httpURLConnection;
        InputStream inputStream = null;
        httpURLConnection = null;
        CdnHostResult cdnHostResult = null;
        try {
            // Signed request, valid for ten minutes from now
            long expiry = System.currentTimeMillis() / 1000L + 600L;
            String signature = DnsEncoder.sign(host + "-YOUR_HTTPDNS_SECRET-" + expiry);
            // The download HTTP DNS preference picks which endpoint receives the same signed path
            // and query.
            String requestUrl = PrefsFacade.<Boolean>get(DownloadKeys.DOWNLOAD_ENABLE_HTTP_DNS) != false ? "http://203.107.1.33/YOUR_ACCOUNT_ID/sign_d?host=" + host + "&t=" + expiry + "&s=" + signature : "http://1.1.1.1/YOUR_ACCOUNT_ID/sign_d?host=" + host + "&t=" + expiry + "&s=" + signature;
            httpURLConnection = (HttpURLConnection)new URL(requestUrl).openConnection();
            // The one timeout preference bounds connecting and reading separately, so a slow
            // request can take up to twice that value.
            httpURLConnection.setConnectTimeout(PrefsFacade.<Integer>get(DownloadKeys.DOWNLOAD_HTTPDNS_TIMEOUT));
            httpURLConnection.setReadTimeout(PrefsFacade.<Integer>get(DownloadKeys.DOWNLOAD_HTTPDNS_TIMEOUT));
            httpURLConnection.setRequestMethod("GET");
            if (httpURLConnection.getResponseCode() == 200) {
                inputStream = httpURLConnection.getInputStream();
                byte[] body = HttpDnsClient.readStream(inputStream);
                JSONObject json = JsonUtils.parseJson(new String(body, "UTF-8"));
                if (json != null) {
                    cdnHostResult = new CdnHostResult(host, json);
                } else {
                    // A 200 reply whose body does not parse as JSON still yields a result for the
                    // host, but with an empty address.
                    cdnHostResult = new CdnHostResult(host, "");
                }
            } else {
                cdnHostResult = new CdnHostResult(null, httpURLConnection.getResponseCode());
            }
        } catch (Exception ex) {
            // Every failure path assigns a result, so cdnHostResult is never null when setDnsType
            // runs below.
            cdnHostResult = new CdnHostResult(ex, -1);
            AppLogger.debug("loadALDns error", ex);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            DownloadUtils.closeQuietly(inputStream);
        }
        cdnHostResult.setDnsType(DnsType.ALDns);
        return cdnHostResult;
    }

    public static CdnHostResult queryTxDns(String host) {
        HttpURLConnection httpURLConnection;
        InputStream inputStream = null;
        httpURLConnection = null;
        CdnHostResult cdnHostResult = null;
        try {
            String requestUrl;
            // The result keeps the plain host; only the URL parameter uses the encoded form.
            String encodedHost = DnsEncoder.encode(host);
            if (PrefsFacade.<Boolean>get(DownloadKeys.DOWNLOAD_ENABLE_HTTP_DNS) != false) {
                requestUrl = "http://119.29.29.29/d?dn=" + encodedHost + "&id=YOUR_DNSPOD_ID&ttl=1";
            } else {
                requestUrl = "http://1.1.1.1/d?dn=" + encodedHost + "&id=YOUR_DNSPOD_ID&ttl=1";
            }
            httpURLConnection = (HttpURLConnection)new URL(requestUrl).openConnection();
            httpURLConnection.setConnectTimeout(PrefsFacade.<Integer>get(DownloadKeys.DOWNLOAD_HTTPDNS_TIMEOUT));
            httpURLConnection.setReadTimeout(PrefsFacade.<Integer>get(DownloadKeys.DOWNLOAD_HTTPDNS_TIMEOUT));
            httpURLConnection.setRequestMethod("GET");
            if (httpURLConnection.getResponseCode() == 200) {
                inputStream = httpURLConnection.getInputStream();
                byte[] body = HttpDnsClient.readStream(inputStream);
                // An empty or missing parsed address is treated as success with an empty address,
                // not as an error.
                String address = DnsEncoder.parse(new String(body, "UTF-8"));
                if (!TextUtils.isEmpty(address)) {
                    cdnHostResult = new CdnHostResult(host, address);
                } else {
                    cdnHostResult = new CdnHostResult(host, "");
                }
            } else {
                cdnHostResult = new CdnHostResult(null, httpURLConnection.getResponseCode());
            }
        } catch (Exception ex) {
            cdnHostResult = new CdnHostResult(ex, -1);
            AppLogger.debug("loadALDns error", ex);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            DownloadUtils.closeQuietly(inputStream);
        }
        cdnHostResult.setDnsType(DnsType.TXDns);
        return cdnHostResult;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; an empty stream gives a
     * zero-length array.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read;
            if ((read = inputStream.read(buffer)) == -1) {
                // The stream is closed here on normal end, while the callers' finally blocks also
                // close it quietly, which covers the case where read throws.
                inputStream.close();
                return byteArrayOutputStream.toByteArray();
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
    }
}
