package app.download.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import k.b0;
import k.d0;
import k.v;
import k.w;

/**
 *  对mock的url进行拦截替换
 */
public class MockUrlInterceptor implements w {
    /**
     * These are static and shared by all requests. A redirect happens only when both mockHost and
     * mockHosts are non-empty.
     */
    public static String mockHost;
    public static String mockHosts;
    public static int mockPort ;
    @Override
    public d0 a(w.a chain) throws IOException {
        b0 request = chain.request();
        v url = request.i();
        String newHost = url.g();
        if (!TextUtils.isEmpty(mockHost)
                && !TextUtils.isEmpty(mockHosts)) {
            // Matching is by substring. For example, host "b.com" matches mockHosts "a.com,b.com".
            if(mockHosts.contains(newHost)){
                v.a oldUrl = url.i();
                oldUrl.d(mockHost);
                oldUrl.a(mockPort);
                v newUrl = oldUrl.a();
                o.a.b.a("mock url from %s to %s ", url, newUrl);

                b0.a builder = request.g();
                builder.a(newUrl);

                request = builder.a();
            }
        }

        return chain.a(request);
    }
}
