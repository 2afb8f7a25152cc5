/*
 * Builds one OkHttpClient at class load and hands the same instance to every caller. It uses a 4 s
 * connect timeout and a 20 s read timeout, and does not retry on connection failure, so those
 * failures reach the caller. MockUrlInterceptor runs before the body-level logging interceptor, so
 * the logs show requests after it has handled them.
 */
package app.download2;

import app.download.interceptor.MockUrlInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientHolder {
    public static OkHttpClient client;

    static {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(4000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(false);
        builder.addInterceptor(new MockUrlInterceptor());
        builder.addInterceptor(logging);
        client = builder.build();
    }

    public static OkHttpClient getClient() {
        return client;
    }
}
