/*
 * Points requests at a mock server through static settings shared by every instance. When mockHost
 * and mockHosts are both non-empty and the request host is found in mockHosts, the host and port
 * are replaced and the change is logged. Scheme, path and query are kept.
 */
package app.download.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import common.log.AppLogger;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 *  对mock的url进行拦截替换
 */
public class MockUrlInterceptor implements Interceptor {
    public static String mockHost;
    public static String mockHosts;
    public static int mockPort ;
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String newHost = url.host();
        if (!TextUtils.isEmpty(mockHost)
                && !TextUtils.isEmpty(mockHosts)) {
            // This is a substring test, so mockHosts can hold several hosts in one string; for
            // example "a.example,b.example" matches the host b.example.
            if(mockHosts.contains(newHost)){
                HttpUrl.Builder oldUrl = url.newBuilder();
                oldUrl.host(mockHost);
                oldUrl.port(mockPort);
                HttpUrl newUrl = oldUrl.build();
                AppLogger.debug("mock url from %s to %s ", url, newUrl);

                Request.Builder builder = request.newBuilder();
                builder.url(newUrl);

                request = builder.build();
            }
        }

        return chain.proceed(request);
    }
}
