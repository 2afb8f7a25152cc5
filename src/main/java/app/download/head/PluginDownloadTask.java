/*
 * Fetches plugin metadata and, when the server offers a newer plugin or none exists locally,
 * downloads it as a sub-task of a head download using RangeTask's transfer. The run method decides
 * whether to skip, fetch or download, then sets the URL, target zip and an open-ended range before
 * calling super.run. Progress is reported on top of the bytes the head config has already
 * completed. Once the zip is fully received, clearLogContext extracts it and stores the .so path
 * and plugin version in preferences.
 */
package app.download.head;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import app.download.DownloadKeys;
import app.download.log.DownloadLogger;
import f.f.plugin.PluginInfoFetcher;
import app.download.redirect.DownloadException;
import app.download.verify.TrFileUtils;
import app.filter.EntryFilter;
import common.log.AppLogger;
import app.prefs.PrefsFacade;
import app.util.AppContext;

import okhttp3.Response;

import org.json.JSONObject;

public class PluginDownloadTask extends RangeTask {
    public HeadDownloadTask taskListener;
    public PluginInfoFetcher fetcher;
    public File pluginDir;

    public PluginDownloadTask(HeadDownloadTask listener) {
        super(listener, new JSONObject());
        taskListener = listener;
        // Captured once at construction, so progress continues from the parent's total: with 1000
        // completed bytes and 200 plugin bytes, the listener sees 1200.
        baseOffset = config.getCompletedBytes();
        apiMd5 = "";
    }

    public long baseOffset;

    public synchronized void updateProgress(long progress) {
        taskListener.onProgress(baseOffset + progress);
    }

    @Override
    public void validateResponse(Response response) throws DownloadException {
        super.validateResponse(response);

        // Replaces the Integer.MAX_VALUE placeholder from run with the last byte index; a
        // 5000-byte body gives endOffset 4999.
        this.endOffset = responseInfo.getTotalBytes() - 1L;
    }

    @Override
    public void clearLogContext() {
        logger.appendLog("下载插件任务执行结束, provider:{}, mHeadResponse:{}, mPosition:{}", fetcher, responseInfo, position);
        // Extraction runs only after a complete download. It is skipped when run returned before
        // creating the fetcher, when there was no response, or when the position fell short of the
        // total.
        if (fetcher != null && responseInfo != null && position == responseInfo.getTotalBytes()) {
            logger.appendLog("开始执行插件解压, 目标目录 " + pluginDir, new Object[0]);
            EntryFilter.extract(filePath, pluginDir.getAbsolutePath(), "");

            File[] allFiles = pluginDir.listFiles();
            logger.appendLog("解压完成, 解压后文件数量 " + (allFiles != null ? allFiles.length : 0), new Object[0]);

            if (allFiles != null) {
                for (File tmpFile : allFiles) {
                    String absolutePath = tmpFile.getAbsolutePath();
                    // Every existing .so overwrites the stored path, so if several are present the
                    // last one listed is kept, together with the fetched version.
                    if (absolutePath.endsWith(".so") && TrFileUtils.fileExists(tmpFile)) {
                        PrefsFacade.set(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_VERSION, fetcher.versionCode);
                        PrefsFacade.set(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_PATH, absolutePath);
                    }
                }
            }
        }
        super.clearLogContext();
    }

    @Override
    public void run() {
        try {
            prepareRun();

            /**
             * 检查是否二次下载, 并且本次已检测插件, 并且本地已存在插件, 直接返回
             */
            boolean hadCheckedPlugin = config.get("download.request.had.check.plugin.version", false);
            File localPluginFlie = new File((String) PrefsFacade.get(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_PATH));
            boolean localPluginFileExist = TrFileUtils.fileExists(localPluginFlie);
            // Skips only when this config has already checked once and the stored plugin file
            // still exists; otherwise the check proceeds.
            if (localPluginFileExist && hadCheckedPlugin) {
                DownloadLogger.logMessage("非第一次下载, 并且本次已存在插件, 直接返回");
                taskListener.onSubTaskDone(this);
                return;
            } else {
                // 仅允许请求一次
                config.set("download.request.had.check.plugin.version", true);
            }

            fetcher = new PluginInfoFetcher(config.getFileName());
            fetcher.requestPluginInfo();
            if (isCancelled()) {
                logger.appendLog("任务已取消返回", new Object[0]);
                taskListener.onSubTaskDone(this);
                return;
            }
            if (!TextUtils.isEmpty(fetcher.errorMessage)) {
                AppLogger.warn("TR插件请求失败: " + fetcher.errorMessage);
                logger.appendLog("TR插件请求失败: " + fetcher.errorMessage, new Object[0]);
                taskListener.onSubTaskDone(this);
                // The listener is notified before the task cancels itself.
                cancel();
                return;
            }
            int localVersion = (int) PrefsFacade.get(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_VERSION);
            final int newVersion = fetcher.versionCode;
            logger.appendLog("TR插件请求成功, 最新版本号: " + newVersion, new Object[0]);
            // 1、服务端没有配置插件且本地没有
            if (localVersion == newVersion && newVersion == 0) {
                logger.appendLog("本地插件版本号:{} , 线上版本号:{} 都为0, 服务端没有配置插件且本地", localVersion, newVersion);
                taskListener.onSubTaskDone(this);
                return;
            }
            // 2、本地插件版本号大于等于线上版本号, 并且本地插件存在
            if (localVersion >= newVersion && localPluginFileExist) {
                logger.appendLog("本地插件版本号:{} 大于等于 线上版本号:{}, 并且本地插件存在 ", localVersion, newVersion);
                taskListener.onSubTaskDone(this);
                return;
            }

            // 需要下载新插件
            downloadUrl = fetcher.downloadUrl;

            Context context = AppContext.get();
            // Each version unpacks into its own directory, so a new version does not overwrite an
            // older one.
            pluginDir = new File(context.getFilesDir(), "plugins/tr/tr" + newVersion);
            pluginDir.mkdirs();

            File saveFile = new File(pluginDir, "tr.zip");
            try {
                saveFile.createNewFile();
                filePath = saveFile.getAbsolutePath();
                // Temporary end until validateResponse sets the real end. If file creation fails,
                // the error is logged and super.run still runs.
                endOffset = Integer.MAX_VALUE;
            } catch (Throwable t) {
                logger.appendLog(Log.getStackTraceString(t), new Object[0]);
            }
            super.run();
        } catch (Exception e) {
            // Any failure is logged and still reported to the listener as a finished sub-task.
            logger.appendLog("插件下载失败 :{}", e);
            taskListener.onSubTaskDone(this);
        }
    }

    @Override
    public String getThreadName() {
        return "插件线程";
    }
}
