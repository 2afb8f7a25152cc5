/*
 * An OkHttp Dns for one download task that chooses the resolver from the task's
 * "download.open.http.dns" extra. lookup goes through getDnsRecord, which serves fresh entries
 * from a static cache shared by all instances under one lock. On a miss it calls resolveDns, which
 * queries the chosen HTTP DNS service and falls back to the system resolver on a null or error
 * result. The resolved addresses are joined and stored on the task. DnsHostSwitcher clears the
 * cache when it changes the DNS type.
 */
package app.download.dns2;

import app.download.DownloadTask;
import app.download.cdn.CdnHostResult;
import app.download.log.DownloadLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Dns;
import lombok.SneakyThrows;

public class DnsResolver implements Dns {
    public static final Dns systemDns = Dns.SYSTEM;

    /**
     * Keyed by host name only, not by DNS type, so a cached entry would hide a DNS type change
     * until clearCache runs.
     */
    public static Map<String, CdnHostResult> dnsCache = new HashMap<>();
    public static Lock cacheLock = new ReentrantLock();
    public DownloadTask task;
    public DownloadLogger logger;

    public DnsResolver(DownloadTask task, DownloadLogger logger) {
        this.task = task;
        this.logger = logger;
    }

    public void clearCache() {
        cacheLock.lock();
        try {
            dnsCache.clear();
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * The lock is held across the network query, so concurrent lookups from all instances run one
     * at a time. Stale entries are dropped. Only results without error are cached, including
     * system DNS fallbacks.
     */
    public final CdnHostResult getDnsRecord(String hostName) {
        cacheLock.lock();
        try {
            CdnHostResult cacheEntry = dnsCache.get(hostName);
            if (cacheEntry != null) {
                if (cacheEntry.isFresh()) {
                    return cacheEntry;
                } else {
                    dnsCache.remove(hostName);
                }
            }
            CdnHostResult newEntry = resolveDns(hostName);
            if (newEntry != null && !newEntry.hasError()) {
                dnsCache.put(hostName, newEntry);
            }
            return newEntry;
        } finally {
            cacheLock.unlock();
        }
    }

    public final CdnHostResult resolveDns(String hostName) {
        CdnHostResult result = null;
        // A missing extra means LocalDns. LocalDns and any unknown number match neither branch, so
        // result stays null and the system resolver is used.
        Integer dnsType = (Integer) task.getExtra("download.open.http.dns");
        if (dnsType == null) {
            dnsType = DnsType.LocalDns.getValue();
        }
        DnsType type = DnsType.valueOf(dnsType);
        if (type == DnsType.ALDns) {
            result = HttpDnsClient.queryAliDns(hostName);
        } else if (type == DnsType.TXDns) {
            result = HttpDnsClient.queryTxDns(hostName);
        }
        if (result == null || result.hasError()) {
            //需要失败上报
            if (result != null && result.hasError()) {
                if (logger != null) {
                    logger.reportDnsResult(task, result);
                }
                DownloadLogger.logToThreadLogger("dns.", "dns type={}, \u52a0\u8f7d\u5931\u8d25 {}", task.getExtra("download.open.http.dns"), result.getDebugInfo());
            }

            //到了最后的，还是不行的 用系统的
            result = new CdnHostResult(hostName, resolveSystemDns(hostName));
        }


        DownloadLogger.logToThreadLogger("dns.", "dns \u89e3\u6790 dns type={}", result.getDnsType());

        return result;
    }

    @SneakyThrows
    public final List<InetAddress> resolveSystemDns(String hostName) {
        try {
            return systemDns.lookup(hostName);
        } catch (UnknownHostException e) {
            throw e;
        } catch (Throwable e) {
            throw new UnknownHostException(hostName + " " + e.getMessage());
        }
    }

    @Override
    public List<InetAddress> lookup(String s) throws UnknownHostException {
        // Every lookup, cached or not, rewrites "download.server.ip" with the addresses used.
        List<InetAddress> list = getDnsRecord(s).getIps();
        String ips = joinAddresses(list);
        task.putExtraAndPersist("download.server.ip", ips, false);

        DownloadLogger.logToThreadLogger("dns.", "dns \u89e3\u6790 dns ips={}", ips);
        return list;
    }

    public final String joinAddresses(List<InetAddress> addresses) {
        StringBuilder stringBuilder = new StringBuilder();
        if (addresses != null) {
            for (InetAddress address : addresses) {
                stringBuilder.append(address.getHostAddress());
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }
}
