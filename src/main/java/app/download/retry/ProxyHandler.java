/*
 * Detects failures tied to a system proxy whose host contains "10.0.0" and retries the task
 * without a proxy. On the first such failure handleError sets the remove-proxy flag and retries.
 * When the flag is already set, it marks the proxy setting invalid and stops the task in state 7.
 * applyNoProxy reads the same flag while the OkHttp client is built and sets NO_PROXY.
 */
package app.download.retry;

import android.net.Proxy;
import android.text.TextUtils;

import app.download.DownloadTask;
import app.download.log.DownloadLogger;

import java.net.SocketTimeoutException;

import okhttp3.OkHttpClient;

public class ProxyHandler
extends BaseRetryHandler {
    @Override
    public boolean matches(Throwable throwable, String stackTrace) {
        boolean isTimeout = throwable instanceof SocketTimeoutException;
        // A socket timeout and any stack trace mentioning "10.0.0" both count, but only while the
        // system proxy host itself contains that text.
        if ((isTimeout || stackTrace.contains("10.0.0")) && ProxyHandler.isSystemProxyInvalid()) {
            return true;
        }
        return false;
    }

    // True when the system default proxy host points into 10.0.0.x
    public static boolean isSystemProxyInvalid() {
        String defaultHost = Proxy.getDefaultHost();
        boolean isEmpty = TextUtils.isEmpty(defaultHost);
        boolean invalid = false;
        // An empty or null default host means no system proxy is set, so the result stays false.
        if (!isEmpty) {
            invalid = false;
            if (defaultHost.contains("10.0.0")) {
                invalid = true;
            }
        }
        return invalid;
    }

    @Override
    public boolean handleError(app.download.head.DownloadTask request, DownloadTask task, DownloadLogger logger, Throwable throwable) {
        if (task.getExtraOrDefault("download.remove.proxy.setting", false).booleanValue()) {
            logger.appendLog("\u5f53\u524d\u7f51\u7edc\u8bbe\u7f6e\u9519\u8bef\u4ee3\u7406,DOWNLOAD_REMOVE_PROXY_SETTING \u4e3a true, \u4e0d\u5728\u91cd\u8bd5", new Object[0]);
            task.putExtra("download.invalid.proxy.setting", true);
            // Reaching this branch means the earlier no-proxy retry also failed, so the task is
            // stopped instead of retried again.
            task.setState(7, true);
        } else {
            logger.appendLog("DOWNLOAD_REMOVE_PROXY_SETTING \u4e3a false, \u8bbe\u7f6e\u6210\u4e0d\u4ee3\u7406, \u91cd\u65b0\u6dfb\u52a0\u4efb\u52a1", new Object[0]);
            task.putExtra("download.remove.proxy.setting", true);
            this.applyRetry(task);
        }
        return true;
    }

    /**
     * Reads the flag that handleError sets, so a retried task connects directly rather than
     * through the system proxy.
     */
    public static void applyNoProxy(OkHttpClient.Builder builder, DownloadTask task) {
        if (task.getExtraOrDefault("download.remove.proxy.setting", false).booleanValue()) {
            builder.proxy(java.net.Proxy.NO_PROXY);
        }
    }
}
