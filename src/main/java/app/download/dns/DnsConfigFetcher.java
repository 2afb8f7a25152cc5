package app.download.dns;

import app.util.JsonUtils;
import app.download2.HttpClientHolder;

import java.io.IOException;

import k.b0;
import k.d0;
import k.e_2;
import k.f_2;

import org.json.JSONObject;

/**
 * Fetches the DNS config over HTTP and keeps the most recent parsed result.
 */
public class DnsConfigFetcher {
    private static final String FETCH_DNS_CONFIG_URL = "https://who.wangsu.com/?key=YOUR_APP_KEY&form=json";
    public DnsConfig result;

    public DnsConfig getResult() {
        return result;
    }

    public void parseResult(JSONObject jsonObject) {
        // Each parse builds a fresh DnsConfig, so values never pile up across fetches.
        result = new DnsConfig();
        result.parse(jsonObject);
    }

    public void fetch(final f_2 callback) {
        final b0.a requestBuilder = new b0.a();
        requestBuilder.b();
        requestBuilder.b(FETCH_DNS_CONFIG_URL);
        final b0 request = requestBuilder.a();
        HttpClientHolder.getClient().a(request).a(new f_2() {
            @Override
            public void a(final e_2 call, final IOException exception) {
                callback.a(call, exception);
            }

            @Override
            public void a(final e_2 call, final d0 response) {
                // result is replaced before the caller's callback runs, so getResult inside that
                // callback sees the new config.
                final String body = response.a().l();
                parseResult(JsonUtils.parseJson(body));
                callback.a(call, response);
            }
        });
    }
}
