package app.download.interceptor;

import android.text.TextUtils;

import app.download.DownloadTask;
import app.service.ServiceRegistry;

import java.io.IOException;

import k.b0;
import k.d0;
import k.w;

/**
 * 给request注入头
 */
public class HeaderInterceptor implements w {

    /**
     * All headers go onto one builder in this order. The test header comes last and is used up
     * after a single request.
     */
    @Override
    public d0 a(w.a chain) throws IOException {
        b0 request = chain.request();
        DownloadTask task = (DownloadTask) request.h();
        b0.a builder = request.g();
        processCommonHeaders(builder);
        processECachingOnlyMode(builder, request);
        processAuthorizationHeader(builder, task);
        processIfMatchHeader(builder, task.getMessage(), request);
        processUserAgentHeader(builder);
        addTestHeader(builder,task);
        return chain.a(builder.a());
    }

    private static void processUserAgentHeader(b0.a builder) {
        String userAgent = ServiceRegistry.getInstance().getNameProvider().getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            builder.a("User-Agent", userAgent);
        }
    }

    /**
     * Every request asks for a UTF-8 response charset.
     */
    private static void processCommonHeaders(b0.a builder) {
        builder.a("Accept-Charset", "UTF-8");
    }

    /**
     * HEAD requests ask the server to close the connection instead of keeping it open.
     */
    private static void processECachingOnlyMode(b0.a builder, b0 request) {
        if ("HEAD".equals(request.f())) {
            builder.a("Connection", "close");
        }
    }

    /**
     * Auth-Token is added only when the task extra is non-empty. Tasks without it send no auth
     * header.
     */
    private static void processAuthorizationHeader(b0.a builder, DownloadTask task) {
        String auth = (String) task.getExtra("extra.download.auth");
        if (!TextUtils.isEmpty(auth)) {
            builder.a("Auth-Token", auth);
        }
    }

    private static void processIfMatchHeader(b0.a builder, String eTag, b0 request) {
        // If-Match with the stored tag is sent only on HEAD requests with a non-empty tag. Every
        // other request takes the else branch.
        if (!TextUtils.isEmpty(eTag) && "HEAD".equals(request.f())) {
            builder.a("If-Match", eTag);
        } else {
            builder.a("If-Match");
        }
    }

    /**
     * 测试加header 头
     */
    public final void addTestHeader(b0.a builder, DownloadTask task) {
        String str;
        // The test key is one-shot: it is blanked after being attached, so only the next request
        // carries it. A null builder or task skips it silently.
        if (builder != null && task != null && !TextUtils.isEmpty(str = (String) task.getExtra("download.test.head.key"))) {
            builder.a("epol", str);
            task.putExtra("download.test.head.key", "");
        }
    }

}
