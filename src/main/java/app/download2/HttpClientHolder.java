package app.download2;

import app.download.interceptor.MockUrlInterceptor;

import java.util.concurrent.TimeUnit;

import k.z;

public class HttpClientHolder {
    /**
     * One shared client, built when the class loads; getClient returns this same instance.
     */
    public static z client;

    static {
        k.i0.a logging = new k.i0.a();
        logging.b(k.i0.a.a_2.BODY);

        z.a builder = new z.a();
        builder.a(4000L, TimeUnit.MILLISECONDS);
        builder.b(20000L, TimeUnit.MILLISECONDS);
        builder.a(false);
        builder.a(new MockUrlInterceptor());
        builder.a(logging);
        client = builder.a();
    }

    public static z getClient() {
        return client;
    }
}
