package com.download.tr.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.download.tr.aidl.DownloadRequestInfo;
import com.downloadshare.DownloadNativeApi;

import f.h.registry.binder.BinderFetcher;
import app.prefs.PrefsFacade;
import app.util.AppContext;
import app.download.DownloadKeys;
import f.f.plugin.aidl.IDownloadOperator;
import f.f.plugin.aidl.IDownloadStatusChange;
import app.download.request.DownloadRequestWrapper;

import common.log.AppLogger;

import java.io.File;
import java.io.IOException;

/**
 * Runs the native download library on behalf of callers and reports every call back to the status
 * service through remoteProxy.
 */
public class DownloadOperatorService extends Service {


    public boolean soLoaded;
    public BinderFetcher<IDownloadStatusChange> remoteProxy;


    /**
     * The service's own context is not attached yet while the constructor runs, so the application
     * context builds the intent.
     */
    public DownloadOperatorService() {
        soLoaded = false;

        Application context = AppContext.getApplication();
        Intent remoteIntent = new Intent();
        remoteIntent.setClassName(context, "com.m4399.gamecenter.service.DownloadStatusChangeWrapperService");
        remoteProxy = new BinderFetcher<>(context, remoteIntent, IDownloadStatusChange.Stub.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        logRemote("", "DownloadOperatorService onBind " + intent);
        return new OperatorBinder();
    }

    @Override
    public void onCreate() {
        logRemote("", "DownloadOperatorService onCreate");
        // Binding starts here; logRemote calls made before the proxy is connected fail and only
        // reach AppLogger.
        remoteProxy.bindService(this, false);
    }


    @Override
    public void onDestroy() {
        logRemote("", "DownloadOperatorService onDestroy DownloadOperatorService");
    }



    /**
     * Never throws. Any remote failure is logged locally, so reporting cannot break the native
     * call being reported.
     */
    public final void logRemote(String url, String text) {
        try {
            IDownloadStatusChange change = remoteProxy.getProxy();
            change.onTaskCompleted(url, text);
        } catch (Exception e) {
            AppLogger.error(e);
        }
    }

    public class OperatorBinder extends IDownloadOperator.Stub {

        @Override
        public int addTask(final DownloadRequestInfo request) {
            return runRequest(request, "pauseDownload", new NativeCall<DownloadRequestWrapper, Integer>() {
                @Override
                public Integer invoke(DownloadRequestWrapper requestWrapper) {
                    return DownloadNativeApi.pauseDownload(requestWrapper);
                }
            });
        }

        @Override
        public void pauseTask(String url) {

        }

        @Override
        public int removeTask(final DownloadRequestInfo request) {
            return runRequest(request, "cancelDownload", new NativeCall<DownloadRequestWrapper, Integer>() {
                @Override
                public Integer invoke(DownloadRequestWrapper requestWrapper) {
                    return DownloadNativeApi.cancelDownload(requestWrapper);
                }
            });

        }

        @Override
        public String getTaskPath(final DownloadRequestInfo request) {
            Object path = runRequest(request, "beginDownload", new NativeCall<DownloadRequestWrapper, Object>() {
                @Override
                public Object invoke(DownloadRequestWrapper requestWrapper) {
                    return DownloadNativeApi.beginDownload(requestWrapper);
                }
            });
            return path instanceof String ? (String) path : null;
        }

        @Override
        public int getVersion() {
            return runNative("", "destroyDownload", new NativeCall<Object, Integer>() {
                @Override
                public Integer invoke(Object obj) {
                    int ret = DownloadNativeApi.destroyDownload();
                    Process.killProcess(Process.myPid());
                    return ret;
                }
            });
        }

        @Override
        public int getPid() {
            return Process.myPid();
        }

        @Override
        public int getTaskState(final String dataPath) {
            return runNative("", "downloadInit", new NativeCall<Object, Integer>() {
                @Override
                public Integer invoke(Object obj) {
                    return DownloadNativeApi.downloadInit(dataPath);
                }
            });
        }
    }

    //region role of Native

    /**
     * 抽象化native调用接口
     */
    public abstract class NativeCall<T, R> {
        public abstract R invoke(T data);
    }

    /**
     * The wrapper is built only inside runNative, after the library has loaded, so a failed load
     * never constructs it.
     */
    public final <R> R runRequest(DownloadRequestInfo info,
                             String method,
                             final NativeCall<DownloadRequestWrapper, R> call) {
        return runNative(info.getUrl(), method, new NativeCall<Object, R>() {
            @Override
            public R invoke(Object data) {
                return call.invoke(new DownloadRequestWrapper(info, remoteProxy));
            }
        });
    }

    /**
     * Synchronized, so native calls, including the library load, never run concurrently in this
     * process.
     */
    public final synchronized <R> R runNative(String url, String method, NativeCall<Object, R> call) {
        // stays 0 when loading or the native call fails
        Object ret = 0;
        try {
            long startTime = System.currentTimeMillis();
            loadNativeLibrary();
            ret = call.invoke(null);
            // The reported time covers the library load as well as the native call itself.
            logRemote(url, "DownloadOperatorService 调用AR接口 DownloadNativeApi." + method + ", ret:"
                    + ret + ", 耗时:" + (System.currentTimeMillis() - startTime) + "ms");
        } catch (Exception | UnsatisfiedLinkError e) {
            logRemote(url, "DownloadOperatorService 调用AR接口 DownloadNativeApi." + method + " 发生错误 \n "
                    + Log.getStackTraceString(e));
            // On failure the status service is told with an empty package name and code -1,
            // besides the log line.
            try {
                IDownloadStatusChange change = remoteProxy.getProxy();
                change.onTaskStatus("", -1);
            } catch (Exception ex) {
                AppLogger.error(ex);
            }
        }
        return (R) ret;
    }

    /**
     * soLoaded is set only after test() succeeds. After a failed load it stays false, so the next
     * call tries again.
     */
    public final void loadNativeLibrary() throws IOException {
        if(soLoaded) {
            return;
        }
        // The path comes from preferences each time. After the file is deleted below, a retry uses
        // whatever path is stored then.
        String soFilePath = PrefsFacade.get(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_PATH);
        final File pluginFile = new File(soFilePath);
        try {
            logRemote("", "加载so文件 " + pluginFile);
            System.load(pluginFile.getCanonicalPath());
            DownloadNativeApi.test();
            soLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            logRemote("", "加载so文件失败: " + Log.getStackTraceString(e));
            // A file that fails to load or to pass test() is removed. The error is still rethrown,
            // so runNative reports the failure.
            boolean result = pluginFile.delete();
            logRemote("", "删除so文件: " + result);
            throw e;
        }
    }


    //endregion
}
