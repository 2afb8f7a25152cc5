/*
 * Logs the URL, protocol and headers before a call, and the response code, message, elapsed time
 * and headers after it. Logging goes through a DownloadLogger found in the request's typed tag.
 * Requests without that tag pass through unlogged. Transport failures are logged and then
 * rethrown, so callers still get the same IOException.
 */
package app.download.interceptor;

import app.download.log.DownloadLogger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 对http request 和 response进行日志打印
 */
public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // 没有使用DownloadLogger的话，这里不做拦截
        DownloadLogger logger = request.tag(DownloadLogger.class);
        if (logger == null) {
            return chain.proceed(request);
        }

        Connection connection = chain.connection();
        // chain.connection() is null when this runs as an application interceptor, and the
        // protocol part is then left empty.
        String protocol = connection != null ? " " + connection.protocol() : "";

        logger.appendTaggedLog("requestHeader", "Request \nurl={} \nprotocol={} \nHeader \n{}END Request\n",
                request.url(), protocol, formatHeaders(request.headers()));

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.appendLog("HTTP FAILED: " + e);
            throw e;
        }
        // Elapsed time covers only the rest of the chain, measured in nanoseconds and truncated to
        // whole milliseconds.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        String message = response.message();

        logger.appendTaggedLog("responseHeader", "Response code={},message={},tookMs={}\nHeader\n{}END Response\n",
                response.code(),
                message,
                tookMs,
                formatHeaders(response.headers())
        );

        return response;
    }

    /**
     * Writes one "name: value" line per header, each ended by CRLF; headers A=1 and B=2 give "A:
     * 1\r\nB: 2\r\n", and an empty header set gives an empty string.
     */
    public final String formatHeaders(Headers headers) {
        String header ="";
        for(int i=0;i<headers.size();i++){
            header += headers.name(i)+": "+headers.value(i);
            header+="\r\n";
        }
        return header;
    }
}
