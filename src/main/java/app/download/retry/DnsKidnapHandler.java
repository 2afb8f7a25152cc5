/*
 * Reacts to a ServerException by changing how the task resolves its host. The first switch happens
 * only while the task still uses local DNS with the default host mode and DnsHostSwitcher allows
 * it. The task then moves to HTTP DNS, gets the HTTPS host changer applied and is retried. Every
 * other case persists the file-not-found flag, puts the DNS type back to local and stops the task
 * in state 7.
 */
package app.download.retry;

import app.download.DownloadTask;
import app.download.dns2.DnsHostSwitcher;
import app.download.dns2.DnsType;
import app.download.error.ServerException;
import app.download.log.DownloadLogger;

public class DnsKidnapHandler
extends BaseRetryHandler {
    @Override
    public boolean matches(Throwable throwable, String stackTrace) {
        if (throwable instanceof ServerException) {
            return true;
        }
        return false;
    }

    // Switches once from local DNS to HTTP DNS with HTTPS hosts; otherwise gives up
    @Override
    public boolean handleError(app.download.head.DownloadTask request, DownloadTask task, DownloadLogger logger, Throwable throwable) {
        // Both extras fall back to the default values, so a task with neither extra set takes the
        // switching branch whenever shouldSwitchHost agrees.
        int hostMode = task.getExtraOrDefault("download.dns.kidnap.host.key", DnsHostSwitcher.HostMode.DefaultHost.getValue());
        int dnsType = task.getExtraOrDefault("download.open.http.dns", DnsType.LocalDns.getValue());
        if (dnsType == DnsType.LocalDns.getValue() && hostMode == DnsHostSwitcher.HostMode.DefaultHost.getValue() && DnsHostSwitcher.shouldSwitchHost(task)) {
            logger.appendLog("\u4e0b\u8f7d\u5730\u5740404, \u5f53\u524d\u4e3aLocalDns \u8fdb\u884c\u4e00\u6b21dns\u5207\u6362, \u5207\u6362\u4e3a DnsType.ALDns \u548c Https\u57df\u540d", new Object[0]);
            task.putExtra("download.open.http.dns", DnsType.ALDns.getValue());
            DnsHostSwitcher.HostMode.EnableHTTPS.getHostChanger().apply(task);
            // The new DNS type and host are written onto the task before applyRetry, so they are
            // already in place when the task is requested again.
            this.applyRetry(task);
        } else {
            logger.appendLog("\u4e0b\u8f7d\u5730\u5740404 \u5f53\u524dDNS \u4e3a {}, \u4e0d\u8fdb\u884cdns\u5207\u6362, \u76f4\u63a5\u663e\u793a\u7f51\u7edc\u9519\u8bef", DnsType.valueOf(dnsType));
            task.putExtraAndPersist("download.server.file.not.found", true, true);
            task.putExtra("download.open.http.dns", DnsType.LocalDns.getValue());
            task.applyState(7);
            task.cancel();
        }
        // Both branches return true, so no handler after this one in RetryHandlers sees a
        // ServerException.
        return true;
    }
}
