package app.download.interceptor;

import app.download.log.DownloadLogger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import k.b0;
import k.d0;
import k.j_2;
import k.u;
import k.w;

/**
 * 对http request 和 response进行日志打印
 */
public class LoggingInterceptor implements w {
    @Override
    public d0 a(w.a chain) throws IOException {
        b0 request = chain.request();
        // 没有使用DownloadLogger的话，这里不做拦截
        DownloadLogger logger = request.a(DownloadLogger.class);
        if (logger == null) {
            return chain.a(request);
        }

        // When chain.connection() returns null, the protocol is logged as an empty string.
        j_2 connection = chain.connection();
        String protocol = connection != null ? " " + connection.a() : "";

        logger.appendTaggedLog("requestHeader", "Request \nurl={} \nprotocol={} \nHeader \n{}END Request\n",
                request.i(), protocol, formatHeaders(request.d()));

        // Timing covers only the rest of the chain, after the request log is written. Failures are
        // logged and rethrown without a duration.
        long startNs = System.nanoTime();
        d0 response;
        try {
            response = chain.a(request);
        } catch (IOException e) {
            logger.appendLog("HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        String message = response.r();

        logger.appendTaggedLog("responseHeader", "Response code={},message={},tookMs={}\nHeader\n{}END Response\n",
                response.j(),
                message,
                tookMs,
                formatHeaders(response.n())
        );

        return response;
    }

    /**
     * Each header becomes "name: value\r\n" in order. An empty header set gives "".
     */
    public final String formatHeaders(u headers) {
        String header ="";
        for(int i=0;i<headers.size();i++){
            header += headers.c(i)+": "+headers.d(i);
            header+="\r\n";
        }
        return header;
    }
}
