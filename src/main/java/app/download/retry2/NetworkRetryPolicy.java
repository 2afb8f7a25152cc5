/*
 * Retry decision tied to a DownloadTask: it checks retry count, exception class and message,
 * treats NetworkException as final, also stops on Permission denied, and refuses to retry when no
 * network is connected. A yes answer blocks the caller for retryDelay ms before returning.
 */
package app.download.retry2;

import common.log.AppLogger;
import android.os.SystemClock;
import android.text.TextUtils;

import app.download.DownloadKeys;
import app.download.DownloadTask;
import app.download.error.ConfigException;
import app.download.error.DownloadIoException;
import app.download.error.NetworkException;
import app.download.error.ServerException;
import app.download.log.DownloadLogger;
import app.download.redirect.DownloadException;
import app.network.NetworkState;
import app.network.NetworkUtils;
import app.prefs.PrefsFacade;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

public class NetworkRetryPolicy implements RetryStrategy{

  /**
   * Consulted only for isWifiOnly, so the Wi-Fi-only preference stops retries just for tasks
   * flagged that way.
   */
  public DownloadTask downloadTask;
  public final int maxRetries;
  public final int retryDelay;

  public NetworkRetryPolicy(int maxRetries, int retryDelay, DownloadTask downloadTask) {
    this.maxRetries = maxRetries;
    this.retryDelay = retryDelay;
    this.downloadTask = downloadTask;
  }

  /**
   * SocketTimeoutException is also an InterruptedIOException; because connectionErrors is checked
   * first it is retried rather than blacklisted.
   */
  public static final HashSet<Class<?>> connectionErrors = new HashSet<>();
  public static final HashSet<Class<?>> exceptionBlacklist = new HashSet<>();
  static {
    connectionErrors.add(UnknownHostException.class);
    connectionErrors.add(SocketException.class);
    connectionErrors.add(SocketTimeoutException.class);

    exceptionBlacklist.add(InterruptedIOException.class);
    exceptionBlacklist.add(SSLException.class);
    exceptionBlacklist.add(DownloadIoException.class);
    exceptionBlacklist.add(NetworkException.class);
    exceptionBlacklist.add(ServerException.class);
    exceptionBlacklist.add(ConfigException.class);
    exceptionBlacklist.add(DownloadException.class);
  }
  @Override
  public boolean shouldRetry(Exception e, int retryCount) {
    boolean retry = true;

    // Strict comparison: a retryCount equal to maxRetries still retries.
    if (retryCount > this.maxRetries) {
      DownloadLogger.logMessage("大于最大次数, 不再尝试");
      retry = false;
    } else if (matchesAnyClass(connectionErrors, e)) {
      // connection errors skip the blacklist and message checks
    } else if (matchesAnyClass(exceptionBlacklist, e)) {
      DownloadLogger.logMessage("异常黑名单 exceptionBlacklist, 不再尝试");
      retry = false;
    } else {
      // This branch reads the message of e directly, so it needs a non-null exception.
      String exceptionMsg = e.getMessage();
      if (!TextUtils.isEmpty(exceptionMsg) && (exceptionMsg.contains("ENOSPC") || exceptionMsg.contains("Permission denied"))) {
        DownloadLogger.logMessage("文件系统错误, 不再尝试");
        retry = false;
      }
    }

    if (retry){
      NetworkState ns = NetworkUtils.getNetworkState();
      boolean isWifiDownload = (boolean) PrefsFacade.get(DownloadKeys.IS_WIFI_DOWNLOAD);
      // The Wi-Fi-only rule applies only to Wi-Fi-only tasks. In every other case, having no
      // network at all also stops retrying.
      if (isWifiDownload && downloadTask.isWifiOnly() && ns.isMobileConnected()) {
        DownloadLogger.logMessage("设置游戏为仅WIFI下载, 非流量下发起的下载, 并且当前为移动网络则不在进行重试");
        // Early returns skip both the delay and the log call.
        return false;
      } else {
        if (!NetworkUtils.isConnected()) {
          DownloadLogger.logMessage("当前没有网络, 不再重试");
          return false;
        }
      }
    }

    // Reached only with retry false or after both network checks passed.
    if (retry) {
      SystemClock.sleep(retryDelay);
    } else {
      AppLogger.debug(e);
    }

    return retry;
  }
  
  /**
   * Matches subclasses too through isInstance, so one entry covers a whole hierarchy.
   */
  public boolean matchesAnyClass(HashSet<Class<?>> blacklist, Throwable e) {
    Iterator<Class<?>> iterator = blacklist.iterator();

    while (iterator.hasNext()) {
      Class<?> aClass = iterator.next();
      if (aClass.isInstance(e)) {
        return true;
      }
    }
    return false;
  }
}
