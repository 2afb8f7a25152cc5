/*
 * Decides whether a failed download step is retried from the retry count, exception class, message
 * text and the Wi-Fi-only setting, and sleeps retryDelay ms on the calling thread before answering
 * yes.
 */
package app.download.retry2;

import common.log.AppLogger;
import android.os.SystemClock;
import android.text.TextUtils;

import app.download.DownloadKeys;
import app.download.error.CancelException;
import app.download.error.ConfigException;
import app.download.error.DownloadIoException;
import app.download.error.InstallException;
import app.download.error.ParseException2;
import app.download.error.ServerException;
import app.download.error.StorageException;
import app.download.log.DownloadLogger;
import app.download.redirect.DownloadException;
import app.network.NetworkUtils;
import app.prefs.PrefsFacade;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

public class ExceptionRetryPolicy implements RetryStrategy{

  /**
   * Checks run in order, so this set wins over the blacklist: SocketTimeoutException is an
   * InterruptedIOException yet is still retried.
   */
  public static final HashSet<Class<?>> connectionErrors = new HashSet<>();
  public static final HashSet<Class<?>> exceptionBlacklist = new HashSet<>();
  static {
    connectionErrors.add(UnknownHostException.class);
    connectionErrors.add(SocketException.class);
    connectionErrors.add(SocketTimeoutException.class);
    connectionErrors.add(InstallException.class);

    exceptionBlacklist.add(InterruptedIOException.class);
    exceptionBlacklist.add(SSLException.class);
    exceptionBlacklist.add(DownloadIoException.class);
    exceptionBlacklist.add(StorageException.class);
    exceptionBlacklist.add(CancelException.class);
    exceptionBlacklist.add(ServerException.class);
    exceptionBlacklist.add(ConfigException.class);
    exceptionBlacklist.add(ParseException2.class);
    exceptionBlacklist.add(DownloadException.class);
  }

  /**
   * maxRetries caps retryCount; retryDelay is the milliseconds passed to SystemClock.sleep.
   */
  public final int maxRetries;
  public final int retryDelay;

  public ExceptionRetryPolicy(int maxRetries, int retryDelay) {
    this.maxRetries = maxRetries;
    this.retryDelay = retryDelay;
  }

  @Override
  public boolean shouldRetry(Exception e, int retryCount) {
    String exceptionMsg = (e != null ? e.getMessage() : "");
    boolean retry = true;

    // The comparison is strict, so with maxRetries 3 a retryCount of 3 still retries. A null
    // exception matches no class and has an empty message, so it is retried while under the limit.
    if (retryCount > this.maxRetries) {
      DownloadLogger.logMessage("大于最大次数, 不再尝试");
      retry = false;
    } else if (matchesAnyClass(connectionErrors, e)) {
      // connection errors skip the blacklist and message checks
    } else if (matchesAnyClass(exceptionBlacklist, e)) {
      DownloadLogger.logMessage("异常黑名单 exceptionBlacklist, 不再尝试");
      retry = false;
    } else if (!TextUtils.isEmpty(exceptionMsg) && (exceptionMsg.contains("ENOSPC"))) {
      DownloadLogger.logMessage("文件系统错误, 不再尝试");
      retry = false;
    } else if (!TextUtils.isEmpty(exceptionMsg) && exceptionMsg.contains("10.0.0")) {
      DownloadLogger.logMessage("错误的网关代理, 不再尝试");
      retry = false;
    }

    // On mobile data with the Wi-Fi-only preference set, false returns at once, with no delay and
    // no debug log.
    if (retry){
      boolean isWifiDownload = (boolean) PrefsFacade.get(DownloadKeys.IS_WIFI_DOWNLOAD);
      if (isWifiDownload && NetworkUtils.getNetworkState().isMobileConnected()) {
        DownloadLogger.logMessage("任务为仅WIFI下载, 并且当前为移动网络则不在进行重试");
        return false;
      }
    }

    if (retry) {
      SystemClock.sleep(retryDelay);
    } else {
      AppLogger.debug(e);
    }

    return retry;
  }
  
  /**
   * isInstance also matches subclasses, so each entry covers its whole hierarchy; null never
   * matches.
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
