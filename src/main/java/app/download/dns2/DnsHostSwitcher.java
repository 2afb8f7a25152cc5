/*
 * Rotates how a download task reaches its server when the host is suspected of being hijacked.
 * Each switchHostIfKidnapped call first checks shouldSwitchHost, then moves the task to the next
 * DnsType. When the DNS types wrap around, it moves to the next enabled HostMode and applies that
 * mode's HostChanger to rewrite the task's URLs. All rotation state lives in two task extras, and
 * DnsResolver reads the "download.open.http.dns" one on its next lookup, so the shared DNS cache
 * is cleared first.
 */
package app.download.dns2;

import android.text.TextUtils;

import app.prefs.ConfigKey;
import app.prefs.PrefsFacade;
import app.download.DownloadKeys;
import app.download.DownloadTask;
import app.download.redirect.UrlRedirector;

public class DnsHostSwitcher {

    /**
     * Host strategies tried in order of mValue (0, 1, 2). switchHostIfKidnapped advances by
     * incrementing the number, so the values must stay contiguous from 0.
     */
    public enum HostMode {
        DefaultHost(0, new HostChanger() {
            @Override
            public void apply(DownloadTask task) {
                UrlRedirector.restoreOriginalUrls(task);
            }
        }),
        EnableHTTPS(1, new HostChanger() {
            @Override
            public void apply(DownloadTask task) {
                UrlRedirector.switchToRandomHost(task);
            }
        }),
        EnableBakHost(2, new HostChanger() {
            @Override
            public void apply(DownloadTask task) {
                UrlRedirector.switchToBackupHost(task);
            }
        });

        public int mValue = 0;
        public HostChanger mHostChanger;

        HostMode(int value, HostChanger changer) {
            mValue = value;
            mHostChanger = changer;
        }

        public HostChanger getHostChanger() {
            return mHostChanger;
        }

        public int getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            switch (mValue) {
                case 0:
                    return "DefaultHost";
                case 1:
                    return "EnableHTTPS";
                case 2:
                    return "EnableBakHost";
                default:
                    return "";
            }
        }

        public static HostMode valueOf(int value) {
            switch (value) {
                case 0:
                    return DefaultHost;
                case 1:
                    return EnableHTTPS;
                case 2:
                    return EnableBakHost;
                default:
                    return null;
            }
        }

        /**
         * Returning false for any out-of-range value also stops the do-while in
         * switchHostIfKidnapped. Mode 2 depends on a preference read at call time.
         */
        public static boolean enable(int value) {
            switch (value) {
                case 0:
                case 1:
                    return true;
                case 2:
                    return (Boolean) PrefsFacade.get(DownloadKeys.DOWNLOAD_ENABLE_BAK_HOST);
                default:
                    return false;
            }
        }
    }

    public interface HostChanger {
        void apply(DownloadTask task);
    }

    /**
     * 是否 host 劫持
     */
    public static boolean switchHostIfKidnapped(DnsResolver dnsResolver, DownloadTask task) {
        if (dnsResolver == null || task == null) {
            return false;
        }
        if (!shouldSwitchHost(task)) {
            return false;
        }
        // Returns true unless every host mode has been tried, in which case the state is reset to
        // DefaultHost and false is returned.
        boolean hijack = true;

        //清除缓存，保证每次都可以相应
        dnsResolver.clearCache();

        int currentHostMode = task.getExtraOrDefault("download.dns.kidnap.host.key", HostMode.DefaultHost.getValue());
        int currentDnsType = task.getExtraOrDefault("download.open.http.dns", DnsType.LocalDns.getValue());

        // Example: stored type 2 (ALDns) becomes 3, which is at least DnsType.values().length (3).
        // The DNS type goes back to LocalDns and the host mode advances. Stored 0 becomes 1
        // (TXDns), and only the DNS type changes.
        currentDnsType++;
        //如果 dnsType 超出范围，就切换 host 模式
        if (currentDnsType >= DnsType.values().length) {
            hijack = true;
            currentDnsType = DnsType.LocalDns.getValue();

            // Example: current mode 1 with the backup-host preference off. The loop gives 2, which
            // is disabled and below 3, so it gives 3. enable(3) is false but 3 < 3 fails, so the
            // loop exits. The next check then resets to DefaultHost and restores the original
            // URLs.
            do {
                currentHostMode++;
            } while (!HostMode.enable(currentHostMode) && currentHostMode < HostMode.values().length);

            if (currentHostMode >= HostMode.values().length) {
                currentHostMode = HostMode.DefaultHost.getValue();
                hijack = false;
            }

            HostMode newMode = HostMode.valueOf(currentHostMode);
            if (newMode != null) {
                newMode.getHostChanger().apply(task);
            }
        }
        // Both extras are written even when only the DNS type moved, so the next call continues
        // from here.
        task.putExtra("download.dns.kidnap.host.key", currentHostMode);
        task.putExtra("download.open.http.dns", currentDnsType);

        return hijack;
    }

    /**
     * 判断是否需要检查host
     */
    public static boolean shouldSwitchHost(DownloadTask task) {
        // 不是目标文件类型 不检测
        String url = task.getUrl();
        // The checks run from cheapest to most specific. Any match exempts the task; the two
        // per-task flags default to checking enabled.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        url = url.toLowerCase();
        for (String mediaType : new String[]{
                "mp4", "png", "gif", "jpeg", "jpg", "opus", "ogg",
        }) {
            // Matches the end of the whole lowercased URL, so "a.mp4" is skipped but "a.mp4?x=1"
            // is not.
            if (url.endsWith(mediaType)) {
                return false;
            }
        }

        String saveDir = task.getSaveDir();
        if (!TextUtils.isEmpty(saveDir)) {
            saveDir = saveDir.toLowerCase();
            for (String extension : new String[]{
                    "text", "image", "video", "audio"
            }) {
                // DownloadHelper.applyMimeType can fill saveDir with a Content-Type such as
                // "video/mp4", which contains "video" and exempts the task.
                if (saveDir.contains(extension)) {
                    return false;
                }
            }
        }

        Object environment = PrefsFacade.get(ConfigKey.HTTP_ENVIRONMENT);
        if ("test".equals(environment) || "t2".equals(environment)) {
            return false;
        }

        // 开关控制
        if (!task.getExtraOrDefault("download.task.change.host.dns", true)) {
            return false;
        }

        if (!task.getExtraOrDefault("download.task.check.kidnap", true)) {
            return false;
        }

        return true;
    }
}
