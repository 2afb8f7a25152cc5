/*
 * Fetches DNS configuration asynchronously with a GET to a fixed HTTPS endpoint over the shared
 * OkHttp client. The body is parsed into a DnsConfig stored in result, and then the outcome is
 * forwarded to the caller's OkHttp Callback. result stays null until a response has been parsed.
 */
package app.download.dns;

import app.util.JsonUtils;
import app.download2.HttpClientHolder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DnsConfigFetcher {
    private static final String FETCH_DNS_CONFIG_URL = "https://who.wangsu.com/?key=YOUR_APP_KEY&form=json";
    public DnsConfig result;

    public DnsConfig getResult() {
        return result;
    }

    public void parseResult(JSONObject jsonObject) {
        result = new DnsConfig();
        result.parse(jsonObject);
    }

    public void fetch(final Callback callback) {
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.get();
        requestBuilder.url(FETCH_DNS_CONFIG_URL);
        final Request request = requestBuilder.build();
        HttpClientHolder.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException exception) {
                callback.onFailure(call, exception);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is consumed here, so the caller receiving the same response cannot read
                // it again; it is parsed whatever the HTTP status.
                final String body = response.body().string();
                parseResult(JsonUtils.parseJson(body));
                // Called only after result is set, so the callback can already read getResult.
                callback.onResponse(call, response);
            }
        });
    }
}
