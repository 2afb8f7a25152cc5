/*
 * Download driven by a remote plugin service once two prerequisites are met: a valid TR file and a
 * present, version-checked plugin. submitTasks submits a TrTask (VerifyMode.ALL) and a
 * PluginDownloadTask only for the missing parts, and onSubTaskDone updates the flags. makeRequest
 * skips HTTP execution and goes straight to onProcessResponse and onDownloadFinish.
 * onDownloadFinish re-queues with a switched host and DNS, or finishes the task, or hands the
 * model to the remote IDownloadOperator. In the remote case it blocks in
 * speedCalculator2.monitorSpeed while onProgress feeds totals. cancel, onResult and onError stop
 * both monitors, and the static helpers bind the service, check the remote process and clean up
 * its task and directory.
 */
package app.download.head;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.download.tr.aidl.DownloadRequestInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;

import f.h.registry.binder.BinderFetcher;
import app.prefs.PrefsFacade;
import app.service.ServiceRegistry;
import app.service.session.SessionInfo;
import app.storage.StorageHelper;
import app.util.AppContext;
import app.util.FileUtils;
import app.download.DownloadKeys;
import app.download.log.DownloadLogger;
import f.f.plugin.aidl.IDownloadOperator;
import f.f.plugin.aidl.IDownloadStatusChange;
import app.download2.DownloadHelper;
import app.download2.OkHttpDownloadRequestHelper;
import app.download.dns2.DnsHostSwitcher;
import app.download.dns2.DnsType;
import app.download.util.DownloadUtils;
import app.download.verify.TrFileUtils;
import app.download.verify.VerifyMode;
import common.log.ErrorLogger;

public class TrDownloadTask extends HeadDownloadTask {
    /**
     * Created in the constructor; unlike statusChangeService, bindService is not called on it
     * here, and it is used through getService().
     */
    public BinderFetcher<IDownloadOperator> downloadService;
    public BinderFetcher<IDownloadStatusChange> statusChangeService;
    /**
     * Monitor for the remote transfer. Once it is non-null, onProgress routes totals to it instead
     * of mSpeedCalculator.
     */
    public SpeedCalculator speedCalculator2;
    public PluginDownloadTask pluginTask;
    public boolean pluginSuccess;

    public TrTask trTask;
    public boolean trSuccess;

    /**
     * Written on the run thread and read in cancel; it is non-null only after the remote transfer
     * has been started.
     */
    public volatile String trFilePath;

    public TrDownloadTask(app.download.DownloadTask config) {
        super(config);
        getLogger().setEnabled(true);
        config.setSaveDir("application/vnd.android.package-archive");
        // Seeded from the model; submitTasks checks the file again before trusting it.
        trSuccess = config.getExtraOrDefault("download.tr.success", false);
        downloadService = bindDownloadService(config);
        initStatusService();
    }

    public static void showPluginVersion(){
        SessionInfo mSessionInfo = ServiceRegistry.getInstance().getSessionInfo();
        if(mSessionInfo == null){
            return;
        }
        // No toast is shown without session info or when getCpuCount() is 1.
        if(mSessionInfo.getCpuCount() == 1)
            return;
        // 切换主线程显示
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), "TR插件版本:" + PrefsFacade.get(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_VERSION), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static BinderFetcher<IDownloadOperator> bindDownloadService(app.download.DownloadTask config){
        Application context = AppContext.getApplication();
        Intent intent = new Intent();
        intent.setClassName(context, "com.m4399.gamecenter.service.DownloadOperatorWrapperService");
        // log_file defaults to an empty string when the model has none.
        intent.putExtra("log_file", (String) config.getExtraOrDefault("log_file", ""));
        intent.putExtra("download_app_name", config.getName());
        return new BinderFetcher<>(context, intent, IDownloadOperator.Stub.class);
    }

    /**
     * Returns false when the process list is null or lacks the pid, for example the default pid 0
     * that cleanupArDownload uses when none was stored.
     */
    public static boolean isProcessAlive(int processId) {
        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.pid == processId) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void initStatusService() {
        Application context = AppContext.getApplication();
        Intent intent = new Intent();
        intent.setClassName(context, "com.m4399.gamecenter.service.DownloadStatusChangeWrapperService");
        statusChangeService = new BinderFetcher<>(context, intent, IDownloadStatusChange.Stub.class);
        statusChangeService.bindService(context,false);
    }

    /**
     * Either monitor may be active: mSpeedCalculator for the sub-tasks and speedCalculator2 for the
     * remote transfer. Only monitors that still have a running size are cleared.
     */
    public final void stopCalculators() {
        SpeedMonitor[] speedCalculators = {mSpeedCalculator, speedCalculator2};
        for (SpeedMonitor calculator : speedCalculators) {
            // Null monitors and monitors already at zero are skipped.
            if (calculator != null && calculator.getRunningSize() > 0) {
                DownloadLogger.logMessage("停止ProgressCalculator " + calculator);
                calculator.clearRunningSize();
            }
        }
    }

    @Override
    public void onDownloadFinish(Response response) {
        DownloadLogger.logMessage("种子和插件信息 mTrSuccess:{}, mPluginSuccess:{}", trSuccess, pluginSuccess);
        // 判断种子是否下载完成
        if (!trSuccess) {
            // 使用本地dns时, 切换域名和dns后重新添加到队列
            int dnsType = getConfig().getExtraOrDefault("download.open.http.dns", 0);
            // The result of the switch is ignored, so with local DNS the model is always
            // re-queued; with any other DNS type the task ends.
            if(dnsType == DnsType.LocalDns.getValue()){
                DnsHostSwitcher.switchHostIfKidnapped(dnsConfig, getConfig());
                int hostMode = getConfig().getExtraOrDefault("download.dns.kidnap.host.key", 0);
                int dnsTypeNew = getConfig().getExtraOrDefault("download.open.http.dns", 0);
                DownloadLogger.logMessage("切换 域名:{} dns:{}  成功, 重新添加到队列",DnsHostSwitcher.HostMode.valueOf(hostMode), DnsType.valueOf(dnsTypeNew));
                OkHttpDownloadRequestHelper.INSTANCE.request(getConfig());
                return;
            }
            // 其它情况直接结束任务
            DownloadUtils.finishTask(getConfig());
            return;
        }
        if (!pluginSuccess) {
                DownloadUtils.finishTask(getConfig());
                return;
        } else {
            // The sub-task monitor is stopped because progress now comes from the remote transfer.
            if (mSpeedCalculator != null) {
                mSpeedCalculator.clearRunningSize();
            }
            showPluginVersion();
            try {
                // Created before the service call, so onProgress routes totals to this monitor
                // from here on.
                speedCalculator2 = new SpeedCalculator(this, 1, "TrDownload");
                // 获取插件下载服务
                IDownloadOperator service = downloadService.getService();
                // 获取下载Service远端的进程id，用于之后清除对应的任务
                int pId = service.getPid();
                DownloadLogger.logMessage("调用 开始 beginDownload, 进程号:" + pId);
                // Stored in the model so cleanupArDownload, even when called statically, can check
                // whether that process is still alive.
                getConfig().putExtra("download.task.ar.process.id", pId);
                if (isCancelled()) {
                    DownloadLogger.logMessage("任务已取消, 返回");
                    return;
                }

                DownloadLogger.logMessage("调用 开始 downloadInit");
                // getTaskState receives the tr directory under StorageHelper's current path before
                // getTaskPath starts the transfer.
                service.getTaskState(StorageHelper.getCurrentDirPath() +"/tr");

                if (isCancelled()) {
                    DownloadLogger.logMessage("任务已取消, 返回");
                    return;
                }
                // 调用插件下载
                trFilePath = service.getTaskPath(new DownloadRequestInfo(getConfig()));
                DownloadLogger.logMessage(this + " beginDownload 结果 " + trFilePath +",进入下载速度运算，等待状态, 等待AR下载任务结束 " + speedCalculator2);
                // The path goes both into the field, so cancel knows the transfer started, and
                // into the model, so cleanupArDownload can delete it.
                getConfig().putExtra("download.task.ar.file.path", trFilePath);
                // Blocks until the task is cancelled or stopCalculators clears this monitor's
                // running size.
                speedCalculator2.monitorSpeed();
            } catch (Exception e) {
                mError = e;
                ErrorLogger.logError(e);
                // The binding is dropped on failure, and the error then reaches onFailure below.
                downloadService.unbindOnError(e);
            }
        }
        // 返回失败统一处理
        if (mError != null) {
            super.onFailure(null, null, mError);
        }
    }

    @Override
    public void makeRequest() throws IOException {
        if (isCancelled()) {
            DownloadLogger.logMessage("makeRequest before onProcessResponse 任务已取消");
            return;
        }
        onProcessResponse(mResponse);
        if (isCancelled()) {
            DownloadLogger.logMessage("makeRequest before onPostProcessResponse 任务已取消");
            return;
        }
        onDownloadFinish(mResponse);
    }

    @Override
    public int submitTasks() {
        // 创建下载线程池, 最大为2
        executor = createExecutor(2);
        // 取出已经下载好loc的分片
        taskArray = (JSONArray) getConfig().getExtra("download.tasks.key");
        if (taskArray == null) {
            taskArray = new JSONArray();
            // An empty list is persisted when none exists, so later reads find the key.
            getConfig().putExtraAndPersist("download.tasks.key", taskArray, false);
        }

        // 移除历史在等待队列的任务
        mSubTasks.clear();
        DownloadLogger.logMessage("TR文件是否存在 {}", trSuccess);
        if (trSuccess) {
            // 校验合法性
            trSuccess = TrFileUtils.checkTrFile(getConfig());
            DownloadLogger.logMessage("进行种子合法性检查, 返回: {}", trSuccess);
        }
        // 如果种子文件不存在, 才进行种子的下载
        if (!trSuccess) {
            trTask = new TrTask(this, VerifyMode.ALL);
            // submit to executor immediately!!
            submitSubTask(trTask);
        }
        boolean hasCheckPlugin = getConfig().getExtraOrDefault("download.request.had.check.plugin.version", false);
        File pluginFile = new File((String) PrefsFacade.get(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_PATH));
        DownloadLogger.logMessage("插件是否正常:{}, 是否发起过版本检测:{}", pluginSuccess, hasCheckPlugin);
        // The plugin task runs if the plugin file is missing or its version was never checked;
        // otherwise the plugin counts as ready without a task.
        if (!pluginFile.exists() || !hasCheckPlugin) {
            pluginTask = new PluginDownloadTask(this);
            submitSubTask(pluginTask);
        } else {
            pluginSuccess = true;
        }
        // Between 0 and 2; 0 means both prerequisites were already met.
        return mSubTasks.size();
    }

    @Override
    public void processHeadResponse() {
        // Only the MIME type is taken from the head response.
        DownloadHelper.applyMimeType(mHeadResponse, getConfig());
    }

    public final void submitSubTask(DownloadTask task) {
        // Added to the list before submission, so it is already present when it runs or finishes.
        mSubTasks.add(task);
        executor.submit(task);
        DownloadLogger.logMessage("提交下载任务 {} ", task);
    }

    @Override
    public void onSubTaskDone(DownloadTask task) {
        if (task instanceof TrTask) {
            // TR success is read back from the model, while plugin success is judged by whether
            // the plugin file exists.
            trSuccess = getConfig().getExtraOrDefault("download.tr.success", false);
            DownloadLogger.logMessage("TR 文件下载解析成功:" + trSuccess);
        }
        if (task instanceof PluginDownloadTask) {
            String pluginPath = (String) PrefsFacade.get(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_PATH);
            pluginSuccess = new File(pluginPath).exists();
            DownloadLogger.logMessage("插件文件路径:{}, 下载成功:{}", pluginPath,pluginSuccess);
        }
        if (mSpeedCalculator != null) {
            // Counts down once for each finished sub-task.
            mSpeedCalculator.countDown2();
        }
        DownloadLogger.logMessage("{} 任务结束, 种子文件存在:{}, 插件加载成功:{}", task, trSuccess, pluginSuccess);
        // Once both prerequisites hold, the sub-task monitor's running size is cleared so its
        // monitoring loop can stop.
        if (trSuccess && pluginSuccess) {
            DownloadLogger.logMessage("种子文件存在, 插件合法且已经检测过插件版本新 直接进入下载, " + mSpeedCalculator);
            mSpeedCalculator.clearRunningSize();
        }
    }

    @Override
    public void onResult(Object result) {
        // Monitors are stopped first so a blocked monitorSpeed returns.
        stopCalculators();
        super.onResult(result);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Remote action happens only after the transfer started. State 3 re-adds the request to
        // the remote service, state 6 removes it and deletes its directory, and other states do
        // nothing remote.
        if (trFilePath != null) {
            switch (getConfig().getState()) {
                case 3:
                    try {
                        IDownloadOperator service = downloadService.getService();
                        service.addTask(new DownloadRequestInfo(getConfig()));
                    } catch (Throwable e) {
                        downloadService.unbindOnError(e);
                        ErrorLogger.logWarning(e);
                    }
                    break;
                case 6:
                    cleanupArDownload(downloadService, getConfig());
                    break;
            }
        }
        stopCalculators();
    }

    /**
     * Does nothing unless both RequestFactory checks pass; otherwise it binds a fresh fetcher and
     * cleans up the remote task.
     */
    public static void resumeArDownload(app.download.DownloadTask task) {
        if(!RequestFactory.supportsP2P(task)){
            return;
        }
        if(!RequestFactory.supportsTrDownload(task)){
            return;
        }
        BinderFetcher<IDownloadOperator> downloadService = bindDownloadService(task);
        cleanupArDownload(downloadService, task);
    }

    public static void cleanupArDownload(BinderFetcher<IDownloadOperator> service, app.download.DownloadTask config) {
        int pId = config.getExtraOrDefault("download.task.ar.process.id", 0);
        boolean isExist = isProcessAlive(pId);
        DownloadLogger.logMessage("进程号 " + pId + " 是否存在 " + isExist);
        // The remote task is removed only when its process is alive, but the directory is deleted
        // either way when a path was stored.
        if(service != null && isExist){
            try {
                IDownloadOperator operator = service.getService();
                operator.removeTask(new DownloadRequestInfo(config));
            } catch (Throwable e) {
                service.unbindOnError(e);
                ErrorLogger.logWarning(e);
            }
        }
        String filePath = (String) config.getExtra("download.task.ar.file.path");
        if (!TextUtils.isEmpty(filePath)) {
            boolean delete = FileUtils.deleteRecursively(new File(filePath));
            DownloadLogger.logMessage("删除AR下载任务目录:" + filePath + " " + delete);
        }
    }

    @Override
    public synchronized void onProgress(long downloadSize) {
        if (isCancelled()) {
            return;
        }
        if (speedCalculator2 != null) {
            if (getConfig().getState() == 0) {
                if (downloadSize > speedCalculator2.getTotalDownloaded() || downloadSize > 4194304L) {
                    speedCalculator2.setTotalDownloaded(downloadSize);
                }
            }
        } else if (mSpeedCalculator != null) {
            mSpeedCalculator.setTotalDownloaded(downloadSize);
        }
    }

    @Override
    public void onError(Object result, Throwable e) {
        // Records the error and releases any blocked monitor loop.
        mError = e;
        stopCalculators();
    }

    @Override
    public void onFailure(okhttp3.Call call, Response response, Throwable error) {
        super.onFailure(call, response, error);
        // The model's failure counter grows by one on each failure seen in state 7.
        if (getConfig().getState() == 7) {
            int errorTimes = getConfig().getExtraOrDefault("download.task.ar.error.times", 0);
            getLogger().appendLog("当前AR下载失败次数 :{}", errorTimes);
            getConfig().putExtra("download.task.ar.error.times", errorTimes + 1);
        }
    }

    @Override
    public String getThreadName() {
        // Used by prepareRun as the worker thread's name and by the logger built in the
        // constructor.
        return "main";
    }
}
