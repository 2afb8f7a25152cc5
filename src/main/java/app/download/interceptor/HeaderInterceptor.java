/*
 * OkHttp interceptor that rebuilds each outgoing download request before passing it on. It reads
 * the DownloadTask from the request's untyped tag, so every request through here must carry one.
 * It then sets a charset header, Connection: close for HEAD, an auth token and a one-shot test
 * header from task extras, If-Match from the task's message, and the user agent from the service
 * registry. Builder.header replaces any existing value under the same name.
 */
package app.download.interceptor;

import android.text.TextUtils;

import app.download.DownloadTask;
import app.service.ServiceRegistry;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给request注入头
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        DownloadTask task = (DownloadTask) request.tag();
        Request.Builder builder = request.newBuilder();
        processCommonHeaders(builder);
        processECachingOnlyMode(builder, request);
        processAuthorizationHeader(builder, task);
        processIfMatchHeader(builder, task.getMessage(), request);
        processUserAgentHeader(builder);
        addTestHeader(builder,task);
        return chain.proceed(builder.build());
    }

    private static void processUserAgentHeader(Request.Builder builder) {
        String userAgent = ServiceRegistry.getInstance().getNameProvider().getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
    }

    private static void processCommonHeaders(Request.Builder builder) {
        builder.header("Accept-Charset", "UTF-8");
    }

    private static void processECachingOnlyMode(Request.Builder builder, Request request) {
        if ("HEAD".equals(request.method())) {
            builder.header("Connection", "close");
        }
    }

    private static void processAuthorizationHeader(Request.Builder builder, DownloadTask task) {
        String auth = (String) task.getExtra("extra.download.auth");
        if (!TextUtils.isEmpty(auth)) {
            builder.header("Auth-Token", auth);
        }
    }

    /**
     * The task's message is used as the ETag. If-Match is added only on HEAD requests with a
     * non-empty value; in every other case any If-Match already present is stripped, so GET
     * requests never carry it.
     */
    private static void processIfMatchHeader(Request.Builder builder, String eTag, Request request) {
        if (!TextUtils.isEmpty(eTag) && "HEAD".equals(request.method())) {
            builder.header("If-Match", eTag);
        } else {
            builder.removeHeader("If-Match");
        }
    }

    /**
     * 测试加header 头
     */
    public final void addTestHeader(Request.Builder builder, DownloadTask task) {
        String str;
        if (builder != null && task != null && !TextUtils.isEmpty(str = (String) task.getExtra("download.test.head.key"))) {
            builder.header("epol", str);
            // The extra is emptied after use, so the header goes out on one request only; later
            // requests see an empty value and skip it.
            task.putExtra("download.test.head.key", "");
        }
    }

}
