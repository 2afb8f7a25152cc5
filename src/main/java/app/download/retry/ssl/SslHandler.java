/*
 * Recovers from SSL and general security exceptions by flagging the task and retrying it once.
 * handleError persists the trust-all-certificate extra and calls applyRetry; if the flag is
 * already set, it returns false so later handlers can try. applyTrustAll runs during client setup.
 * When the request's config carries the flag, it installs an SSL socket factory built from the
 * first X509TrustManager of the platform's default TrustManagerFactory.
 */
package app.download.retry.ssl;

import android.util.Log;

import app.download.DownloadTask;
import app.download.retry.BaseRetryHandler;
import app.download.log.DownloadLogger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SslHandler
extends BaseRetryHandler {
    @Override
    public boolean matches(Throwable throwable, String stackTrace) {
        if (!(throwable instanceof SSLException)) {
            if (throwable instanceof GeneralSecurityException) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean handleError(app.download.head.DownloadTask request, DownloadTask task, DownloadLogger logger, Throwable throwable) {
        // A second security failure after the flag is set returns false, so the error falls
        // through to the next handler in RetryHandlers instead of being retried again.
        if (task.getExtraOrDefault("download.trust.all.certificate", false).booleanValue()) {
            return false;
        }
        logger.appendLog("\u53d1\u751fhttps\u9519\u8bef, \u8bbe\u7f6e DOWNLOAD_TRUST_ALL_CERTIFICATE true, \u4e0d\u6821\u9a8c\u8bc1\u4e66", new Object[0]);
        // The flag is stored before applyRetry, so it is already set when the task is
        // re-requested.
        task.putExtraAndPersist("download.trust.all.certificate", true, false);
        this.applyRetry(task);
        logger.appendLog("\u518d\u6b21\u6dfb\u52a0\u5230\u4e0b\u8f7d\u4efb\u52a1", new Object[0]);
        return true;
    }

    // Once the task is flagged after an SSL failure, the client is rebuilt with the platform's default trust manager
    public static void applyTrustAll(app.download.head.DownloadTask request, OkHttpClient.Builder builder) {
        if (!request.getConfig().getExtraOrDefault("download.trust.all.certificate", false).booleanValue()) {
            return;
        }
        DownloadLogger downloadLogger = request.getLogger();
        downloadLogger.appendLog("\u5207\u6362\u6210\u4fe1\u4efb\u6240\u6709\u8bc1\u4e66", new Object[0]);
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // Only the first X509TrustManager is kept, because OkHttp's sslSocketFactory takes one
            // X509TrustManager alongside the socket factory.
            for (TrustManager candidate : trustManagerFactory.getTrustManagers()) {
                if (candidate instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) candidate;
                    break;
                }
            }
            if (trustManager == null) {
                throw new GeneralSecurityException("No X509TrustManager available");
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        }
        catch (Exception exception) {
            downloadLogger.appendLog("\u5207\u6362\u6210\u4fe1\u4efb\u6240\u6709\u8bc1\u4e66\u5931\u8d25" + Log.getStackTraceString(exception), new Object[0]);
        }
    }

}
