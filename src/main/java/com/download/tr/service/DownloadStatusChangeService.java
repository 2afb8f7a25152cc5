package com.download.tr.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.download.tr.aidl.DownloadRequestInfo;

import app.download.DownloadManager;
import app.download.DownloadTask;
import app.download.dns2.DnsHostSwitcher;
import app.download.dns2.DnsResolver;
import app.download.dns2.DnsType;
import app.download.log.DownloadLogger;
import f.f.plugin.aidl.IDownloadStatusChange;
import app.download.util.DownloadUtils;

import common.log.AppLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from the operator process and applies them to tasks in DownloadManager,
 * looked up by package name.
 */
public class DownloadStatusChangeService extends Service {


    public DownloadManager modelManager;

    public DownloadStatusChangeService() {
        modelManager = DownloadManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new StatusBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.info("DownloadStatusChangeService 下载状态接收服务 创建成功");
    }

    public class StatusBinder extends IDownloadStatusChange.Stub {

        @Override
        public void onTaskMessage(String packageName, String url) {
            // Every callback looks up the task first. A missing task means it was already
            // cancelled, and the callback is ignored.
            DownloadTask download = modelManager.getTask(packageName);
            try {
                DownloadLogger.logTaskMessage(download, "收到onSuccess()调用  packageName:" + packageName);
                if (download == null) {
                    // 没有model,直接返回
                    AppLogger.info("onSuccess 任务已取消无法找到model对象 " + packageName);
                    return;
                }

                // The target path is set before the state change and completion, so the task
                // already holds the final location when complete runs.
                download.setTargetPath(url);
                download.applyState(4);
                app.download.head.DownloadTask downloadModel = download.getEngine();
                if (downloadModel != null) {
                    downloadModel.onResult(null);
                }
            } catch (Throwable e) {
                DownloadLogger.logTaskMessage(download, "{}", e);
            }
        }

        @Override
        public void onTaskError(String packageName, int code, String message) {
            DownloadTask download = modelManager.getTask(packageName);

            DownloadLogger.logTaskMessage(download, "收到log()调用 package:" + packageName
                    + ",code:" + code + ",json:" + message);
            if (download == null) {
                // 没有model,直接返回
                AppLogger.info("log 任务已取消无法找到model对象 " + packageName);
                return;
            }

            // The message must be JSON. A parse failure is only printed, and no report is built
            // for it.
            try {
                JSONObject json = new JSONObject(message);
                DownloadLogger.buildReport(download, code, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Never returns null. A missing task or a failed lookup gives an empty array, and resolved
         * addresses keep the resolver's order.
         */
        @Override
        public String[] queryTasks(String packageName, String url) {
            DownloadTask download = modelManager.getTask(packageName);
            DownloadLogger.logTaskMessage(download, "收到lookup()调用  packageName:" + packageName
                    + ", host:" + url);

            if (download == null) {
                AppLogger.info("lookup 任务已取消无法找到model对象 " + packageName);
                return new String[0];
            }

            DnsResolver resolver = getDnsResolver(download);

            List<InetAddress> addresses = null;
            try {
                addresses = resolver.lookup(url);
            } catch (UnknownHostException e) {
                DownloadLogger.logTaskMessage(download, "域名解析失败 " + e.getMessage());
            }
            if (addresses != null) {
                String[] ips = new String[addresses.size()];
                for (int i = 0; i < addresses.size(); i++) {
                    InetAddress address = addresses.get(i);
                    ips[i] = address.getHostAddress();
                }
                DownloadLogger.logTaskMessage(download, "lookup()调用  返回" + Arrays.toString(ips));
                return ips;
            }
            return new String[0];
        }

        /**
         * Returns null unless the host was switched. A missing task or no switch both give null to
         * the caller.
         */
        @Override
        public DownloadRequestInfo getRequestInfo(String packageName) {
            DownloadTask download = modelManager.getTask(packageName);
            DownloadLogger.logTaskMessage(download, "收到deploy()调用 package:" + packageName);
            DownloadRequestInfo requestInfo = null;
            if (download == null) {
                // 没有model,直接返回
                AppLogger.info("deploy 任务已取消无法找到model对象 " + packageName);
                return null;
            }

            DnsResolver resolver = getDnsResolver(download);
            if (DnsHostSwitcher.switchHostIfKidnapped(resolver, download)) {
                requestInfo = new DownloadRequestInfo(download);
            }
            // Both extras default to 0 when absent. They are read only for the log line below.
            int hostKey = download.getExtraOrDefault("download.dns.kidnap.host.key", 0);
            int dns = download.getExtraOrDefault("download.open.http.dns", 0);

            DownloadLogger.logTaskMessage(download, "切换域名结果:{}, hose:{} dns:{} ", requestInfo,
                    DnsHostSwitcher.HostMode.valueOf(hostKey), DnsType.valueOf(dns));
            return requestInfo;
        }

        @Override
        public void onTaskCompleted(String packageName, String content) {
            DownloadTask task = modelManager.getTask(packageName);
            DownloadLogger.logTaskMessage(task, content);
        }

        @Override
        public void onTaskStatus(String packageName, int code) {
            DownloadTask download = modelManager.getTask(packageName);
            try {
                DownloadLogger.logTaskTagged(download, "收到onFailure()调用  packageName:{}, code:{}",
                        packageName, code);
                if (download == null) {
                    AppLogger.info("onFailure 任务已取消无法找到model对象 " + packageName);
                    return;
                }

                int retries;
                app.download.head.DownloadTask downloadModel = download.getEngine();
                if (downloadModel != null) {
                    downloadModel.getLogger();
                } else {
                    DownloadLogger.logTaskMessage(download, "downloadModel 获取的request为空");
                }
                // Once the stored error count is above 2, so 3 or more, any incoming code is
                // treated as 6.
                retries = download.getExtraOrDefault("download.task.ar.error.times", 0);
                if (retries > 2) {
                    DownloadLogger.logTaskMessage(download, "AR下载错误次数超过3次, 转成不可恢复错误");
                    code = 6;
                }

                // Code 5 fails the engine request so it can be retried. Code 6 cancels the task
                // and cleans up its files, and other codes change nothing.
                if (code == 5) {
                    downloadModel.onError(null, new RuntimeException("AR引擎调用onFailure 下载失败 code: " + code + " 重试"));
                } else if (code == 6) {
                    DownloadLogger.logTaskMessage(download, "不可恢复的错误 code: " + code + ", 去掉TR下载任务转成普通下载");
                    modelManager.cancelTask(download);
                    DownloadUtils.cleanup(download);
                }
            } catch (Throwable e) {
                DownloadLogger.logTaskMessage(download, "{}", e);
            }
        }

        /**
         * Errors are caught here rather than passed back across the binder to the operator
         * process.
         */
        @Override
        public void onTaskProgress(String packageName, long progress) {
            DownloadTask download = modelManager.getTask(packageName);
            try {
                if (download == null) {
                    AppLogger.info("notifyProgressChanged 任务已取消无法找到model对象 " + packageName);
                    return;
                }

                DownloadLogger.logTaskTagged(download, "", "{} 接收到进度：{}, 当前进度为:{}",
                        packageName, progress, download.getCompletedBytes());
                app.download.head.DownloadTask downloadModel = download.getEngine();
                if (downloadModel == null) {
                    DownloadLogger.logTaskTagged(download, "", download + " request 为null "
                            + packageName);
                    return;
                }

                // Only positive values are forwarded. Zero or negative progress is logged and
                // dropped.
                if (progress > 0) {
                    downloadModel.onProgress(progress);
                } else {
                    DownloadLogger.logTaskMessage(download, "notifyProgressChanged 进度有误");
                }
            } catch (Throwable e) {
                AppLogger.error(e);
                DownloadLogger.logTaskMessage(download, "进度回调失败", e);
            }
        }

        /**
         * Prefers the engine's existing resolver so its state is reused. A fresh one is created
         * when the task has no engine or the engine has no resolver.
         */
        public final DnsResolver getDnsResolver(DownloadTask task) {
            DnsResolver value = null;
            app.download.head.DownloadTask request = task.getEngine();
            if (request != null) {
                value = request.getStatusInfo();
            }
            if (value == null) {
                value = new DnsResolver(task, null);
            }
            return value;
        }
    }
}
