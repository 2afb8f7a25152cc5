/*
 * Moves a download task between CDN hosts and back again. A host switch rewrites the main URL and
 * every OBB URL, records the first-seen originals in task extras and keeps the matching
 * downloadUrl entries of the task list under download.tasks.key in step. The task is then saved
 * through TaskDatabase. restoreOriginalUrls uses the recorded originals to undo the switch.
 * checkKidnap decides when a switch is forced and aborts the current attempt by throwing.
 */
package app.download.redirect;

import android.text.TextUtils;

import app.download.DownloadKeys;
import app.download.DownloadTask;
import app.download.ObbFileSet;
import app.download.ObbFileSet.ObbFile;
import app.download.TaskDatabase;
import app.download.dns2.DnsHostSwitcher;
import app.download.head.HeadDownloadTask;
import app.download.log.DownloadLogger;
import app.download.util.DownloadUtils;
import app.download2.HeadResponse;
import app.prefs.ConfigKey;
import app.prefs.PrefsFacade;
import app.service.ServiceRegistry;
import app.service.session.SessionInfo;
import app.util.JsonUtils;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlRedirector {

    /**
     * 校验是否被劫持
     */
    public static void checkKidnap(HeadDownloadTask task, HeadResponse response, DownloadTask downloadTask) throws DownloadException {
        if (task == null || response == null) {
            return;
        }
        SessionInfo info = ServiceRegistry.getInstance().getSessionInfo();
        // Two independent triggers can mark the download as kidnapped. The first is an "online"
        // device name together with a kidnapped head response. The second is a CPU count of 2 in
        // the online or ot environment, with KIDNAP_DO_KIND set to 2 and url_try_count below 2.
        boolean kidnap = false;
        if (info.getDeviceName().equals("online") && response.isKidnapped()) {
            kidnap = true;
        }
        if(info.getCpuCount()==2){
            String env = (String) PrefsFacade.get(ConfigKey.HTTP_ENVIRONMENT);
            if("online".equals(env) || "ot".equals(env)){
                int kidnapDo = (Integer) PrefsFacade.get(DownloadKeys.KIDNAP_DO_KIND);
                // switchToRandomHost raises url_try_count by one on each call, so this trigger
                // stops after two forced switches.
                if (kidnapDo == 2 && JsonUtils.getInt("url_try_count", downloadTask.getExtras()) < 2) {
                    kidnap = true;
                }
            }
        }
        if (kidnap) {
            final DownloadLogger logger = task.getLogger();
            if (logger != null) {
                logger.reportDownloadResult(downloadTask, response.getResult());
            }
            // Progress and message are reset before the host switch so the retry starts from byte
            // zero. The exception thrown afterwards aborts the current attempt with type
            // MD5_ERROR.
            downloadTask.incrementRetryCount();
            downloadTask.setCompletedBytes(0L);
            downloadTask.setMessage("");
            downloadTask.applyState(1);
            switchToRandomHost(downloadTask);
            throw new DownloadException("current download is kidnap", DownloadException.ErrorType.MD5_ERROR);
        }
    }

    /**
     * 还原url到原始状态
     */
    public static void restoreOriginalUrls(DownloadTask task) {
        if (task == null) {
            return;
        }

        // Only the URL from before the first switch is stored, so after several switches this
        // restores that first URL, not the previous host.
        String oldTaskUrl = task.getExtraOrDefault("download.original.url", "");
        if (!TextUtils.isEmpty(oldTaskUrl)) {
            String currentTaskUrl = task.getUrl();
            replaceTaskUrl(task, currentTaskUrl, oldTaskUrl);
            task.setUrl(oldTaskUrl);
        }

        ObbFileSet obbFileSet = task.getObbFiles();
        if (obbFileSet != null) {
            List<ObbFile> obbs = obbFileSet.getObbs();
            JSONArray jsonArray = obbFileSet.getObbJson();

            if (jsonArray != null) {
                // Each OBB is restored by index from its own extra, and entries without a stored
                // original are left alone. For each restored entry, the JSON, the ObbFile at that
                // index (if the list is long enough) and the task list are updated.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = JsonUtils.getJSONObjectAt(i, jsonArray);
                    String oldObbUrl = task.getExtraOrDefault("download.original.url.obb." + i, "");
                    if (!TextUtils.isEmpty(oldObbUrl)) {
                        String currentUrl = JsonUtils.getString("url", jsonObject);
                        JsonUtils.putValue("url", oldObbUrl, jsonObject);

                        if (obbs != null && i < obbs.size()) {
                            ObbFile obbFile = obbs.get(i);
                            obbFile.setDownloadUrl(oldObbUrl);
                        }
                        replaceTaskUrl(task, currentUrl, oldObbUrl);
                    }
                }
            }

        }
        // The task is saved even when nothing was restored, and the stored originals remain in the
        // extras.
        TaskDatabase.updateTask(task);
    }

    /**
     * 把任务的host 随机换成一个新的 并强制下载
     */
    public static void switchToRandomHost(DownloadTask task) {
        if (task == null) {
            return;
        }

        // 未切换域名时先重置任务
        if (task.getErrorType() == -1 || !DnsHostSwitcher.shouldSwitchHost(task)) {
            DownloadUtils.resetTask(task);
        }

        String currentTaskUrl = task.getUrl();

        String oldUrl = task.getExtraOrDefault("download.original.url", "");

        if (TextUtils.isEmpty(oldUrl)) {
            task.putExtra("download.original.url", currentTaskUrl);
        }

        String newHost = randomString() + ".cdn-node.example";

        String newTaskUrl = replaceHost(currentTaskUrl, newHost);
        replaceTaskUrl(task, currentTaskUrl, newTaskUrl);

        task.setUrl(newTaskUrl);
        rewriteObbUrls(task, newHost);

        TaskDatabase.updateTask(task);
        // The try counter is raised after the database write; checkKidnap reads it to limit forced
        // switches.
        task.putExtra("url_try_count", JsonUtils.getInt("url_try_count", task.getExtras())+1);
    }

    /**
     * 把任务的host 换成备用域名 并强制下载
     */
    public static void switchToBackupHost(DownloadTask task) {
        if (task == null) {
            return;
        }

        String currentTaskUrl = task.getUrl();

        String oldUrl = task.getExtraOrDefault("download.original.url", "");

        if (TextUtils.isEmpty(oldUrl)) {
            task.putExtra("download.original.url", currentTaskUrl);
        }

        // Unlike switchToRandomHost, this uses one fixed host, does not reset the task and does
        // not touch url_try_count.
        String newHost = "fallback.cdn-host.example";

        String newTaskUrl = replaceHost(currentTaskUrl, newHost);
        replaceTaskUrl(task, currentTaskUrl, newTaskUrl);

        task.setUrl(newTaskUrl);
        rewriteObbUrls(task, newHost);

        TaskDatabase.updateTask(task);
    }

    /**
     * 替换obb文件的host
     */
    public static void rewriteObbUrls(DownloadTask task, String newHost) {
        ObbFileSet obbFileSet = task.getObbFiles();
        if (obbFileSet == null) {
            return;
        }

        List<ObbFile> obbs = obbFileSet.getObbs();
        JSONArray jsonArray = obbFileSet.getObbJson();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JsonUtils.getJSONObjectAt(i, jsonArray);
                String currentUrl = JsonUtils.getString("url", jsonObject);

                // As with the main URL, each OBB's original is stored per index only on the first
                // switch.
                String oldObbUrl = task.getExtraOrDefault("download.original.url.obb." + i, "");
                if (TextUtils.isEmpty( oldObbUrl )) {
                    task.putExtra("download.original.url.obb." + i, currentUrl);
                }

                String newObbUrl = replaceHost(currentUrl, newHost);
                JsonUtils.putValue("url", newObbUrl, jsonObject);

                // The ObbFile list may be shorter than the JSON array; extra JSON entries are
                // still rewritten but have no ObbFile to update.
                if (obbs != null && i < obbs.size()) {
                    ObbFile obbFile = obbs.get(i);
                    obbFile.setDownloadUrl(newObbUrl);
                }
                replaceTaskUrl(task, currentUrl, newObbUrl);
            }
        }
    }


    public static String replaceHost(String url, String host) {
        if (url.startsWith("http:")) {
            url = url.replace("http:", "https:");
        }

        String pattern = "(\\w*)://([^/]*).*";
        Pattern r = Pattern.compile(pattern);
        Matcher matcher = r.matcher(url);
        String oldHost = "";
        if (matcher.matches()) {
            oldHost = matcher.group(2);
        }
        return url.replace(oldHost, host);
    }

    /**
     * Updates every task-list entry whose downloadUrl equals oldUrl exactly; a missing or empty
     * list leaves the task unchanged.
     */
    public static void replaceTaskUrl(DownloadTask task, String oldUrl, String newUrl) {
        JSONArray jsonArray = (JSONArray) task.getExtra("download.tasks.key");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JsonUtils.getJSONObjectAt(i, jsonArray);
                if (oldUrl.equals( JsonUtils.getString("downloadUrl", jsonObject))) {
                    JsonUtils.putValue("downloadUrl", newUrl, jsonObject);
                }
            }
        }

    }


    /**
     * nextFloat lies in [0,1), so the index stays within 0 to 35 and all 36 characters can be
     * picked; the result always has exactly 8 characters.
     */
    public static String randomString() {
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        while (builder.length() < 8) {
            int index = (int) (random.nextFloat() * 36);
            builder.append("abcdefghijklmnopqrstuvwxyz1234567890".charAt(index));
        }
        return builder.toString();
    }

}
