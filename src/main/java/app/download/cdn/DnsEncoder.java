package app.download.cdn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing, host encoding and answer parsing for the HTTP-DNS queries.
 */
public final class DnsEncoder {

    private DnsEncoder() {
    }

    /**
     * Lowercase hex MD5 of the text to sign.
     */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * The host as a URL query value.
     */
    public static String encode(String host) {
        try {
            return URLEncoder.encode(host, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return host;
        }
    }

    /**
     * The answer text ("ip;ip,ttl"), trimmed; CdnHostResult splits it.
     */
    public static String parse(String body) {
        return body == null ? "" : body.trim();
    }
}
