/*
 * Runs one download by splitting the file into byte-range sub-tasks and running them in parallel.
 * validateResponse checks the response and applies its headers to the task. onProcessResponse then
 * submits the unfinished pieces to a bounded pool and blocks in a SpeedMonitor until they end.
 * Sub-tasks add to mCurrentSize through onProgress, and updateCurrentSize reconciles it with each
 * piece's position. onDownloadFinish either MD5-checks a complete file and calls onResult, or
 * passes the first executed piece's response and error to onFailure, which requeues, retries,
 * switches DNS/host or waits for the network.
 */
package app.download.head;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

import f.h.concurrent.BoundedExecutor;
import app.network.NetworkUtils;
import app.prefs.PrefsFacade;
import app.service.ServiceRegistry;
import app.util.JsonUtils;
import app.util.SizeFormatter;
import app.download.DownloadKeys;
import app.download.DownloadTask;
import app.download.TaskDatabase;
import app.download.TaskEvent;
import app.download.error.StorageException;
import app.download.install.InstallerFactory;
import app.download.log.DownloadLogger;
import app.download2.DownloadHelper;
import app.download2.DownloadFileHelper;
import app.download2.HeadResponse;
import app.download2.NetworkChecker;
import app.download2.NetworkState;
import app.download2.DownloadStateHandler;
import app.download2.OkHttpDownloadRequestHelper;
import app.download2.PieceSplitter;
import app.download2.ThreadPolicy;
import app.download.dns2.DnsHostSwitcher;
import app.download.dns2.DnsResolver;
import app.download.dns2.DnsType;
import app.download.interceptor.HeaderInterceptor;
import app.download.interceptor.LoggingInterceptor;
import app.download.interceptor.MockUrlInterceptor;
import app.download.interceptor.ResponseCodeInterceptor;
import app.download.retry2.ExceptionRetryPolicy;
import app.download.retry2.RetryPolicy;
import app.download.retry2.RetryStrategy;
import app.download.redirect.DownloadException;
import app.download.redirect.UrlRedirector;
import app.download.retry.ProxyHandler;
import app.download.retry.RetryHandlers;
import app.download.repair.FileRepairer;

public class HeadDownloadTask extends HttpRequestTask {
    /**
     * Created in submitTasks through createExecutor and shut down by shutdownExecutor from
     * clearLogContext.
     */
    public ExecutorService executor;

    /**
     * Replaced in submitTasks by PieceSplitter.buildPieceTasks; getSubTasks exposes this same list
     * as RangeTask through an unchecked cast.
     */
    public List<app.download.head.DownloadTask> mSubTasks = new ArrayList<>();

    /**
     * Created lazily by getRetryPolicy and then reused for the rest of this engine's life.
     */
    public RetryStrategy mRateLimiter;
    /**
     * Piece layout read from the "download.tasks.key" extra, or built and persisted there, so a
     * resumed run reuses the earlier split.
     */
    public JSONArray taskArray;
    public OkHttpClient httpClient;


    // 响应相关
    public HeadResponse mHeadResponse;
    /**
     * Bytes written so far; onProgress adds to it while state is 0, and updateCurrentSize
     * overwrites it when the pieces' sum differs.
     */
    public long mCurrentSize;

    /**
     * Completed bytes at the start of this run; onFailure compares mCurrentSize against it to tell
     * whether this attempt made progress.
     */
    public long mCurrentByteWhenStart;

    public SpeedMonitor mSpeedCalculator;

    /**
     * Bound to the main looper, so PositionChecker runs on the main thread.
     */
    public Handler handler;
    public Runnable progressRunnable;
    /**
     * Zero means no run is being timed; recordSpeedStats adds elapsed time only when it is
     * positive and then resets it.
     */
    public long mStartTime = 0;


    public DnsResolver dnsConfig;

    public HeadDownloadTask(DownloadTask task) {
        super(task);
        handler = new Handler(Looper.getMainLooper());
        // dnsConfig must exist before the client is built, because createHttpClient installs it as
        // the client's resolver.
        dnsConfig = new DnsResolver(task, getLogger());
        httpClient = createHttpClient(task, dnsConfig);
        task.setEngine(this);

        // The thread logger is set only when the constructing thread has none, so an existing
        // logger is kept.
        if (DownloadLogger.threadLogger.get() == null) {
            DownloadLogger.threadLogger.set(getLogger());
        }
    }

    public void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            try {
                // Gives running pieces up to 800 ms to finish after shutdown; if they don't, or
                // the wait is interrupted, shutdownNow forces the stop.
                boolean success = executor.awaitTermination(800, TimeUnit.MILLISECONDS);
                if (!success) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
            }
            DownloadLogger.logMessage("关闭线程池  {}", executor);

        }

    }

    /**
     * Called after submitTasks, so threadCount records the number of pieces in mSubTasks, which
     * can exceed the number actually submitted.
     */
    public void recordStartInfo() {
        mStartTime = System.currentTimeMillis();
        getLogger();

        DownloadLogger.putDownInfo(mTask, "start_time", System.currentTimeMillis());
        DownloadLogger.putDownInfo(mTask, "networkType", NetworkUtils.getNetworkState().getGenerationName());
        DownloadLogger.putDownInfo(mTask, "downImpl", mTask.getEngineType());
        DownloadLogger.putDownInfo(mTask, "threadCount", mSubTasks.size());

    }

    /**
     * Connections time out after 4 s and reads after 20 s. OkHttp's own retry on connection
     * failure is turned off.
     */
    public OkHttpClient createHttpClient(DownloadTask task, DnsResolver dnsConfig) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dns(dnsConfig);
        builder.connectTimeout(4000, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(false);

        int mock = ServiceRegistry.getInstance().getSessionInfo().getMode();
        // The mock URL interceptor is added only when the session mode is 2.
        if (mock == 2) {
            builder.addInterceptor(new MockUrlInterceptor());
        }
        builder.addInterceptor(new HeaderInterceptor());
        builder.addInterceptor(new LoggingInterceptor());
        // As a network interceptor, ResponseCodeInterceptor sees each response from the network,
        // including intermediate redirects, unlike the application interceptors above.
        builder.addNetworkInterceptor(new ResponseCodeInterceptor());
        ProxyHandler.applyNoProxy(builder, task);
        return builder.build();
    }


    @Override
    public void validateResponse(Response response) throws IOException {
        mHeadResponse = new HeadResponse(response, mTask.getMd5());
        int code = mHeadResponse.getStatusCode();
        DownloadLogger.logMessage("Head code={}, mHeadResponse={}", code, mHeadResponse);
        if (mHeadResponse.isSuccessful()) {
            boolean httpsKidnap = DnsHostSwitcher.shouldSwitchHost(mTask);
            if (httpsKidnap && mHeadResponse.isKidnapped()) {
                UrlRedirector.checkKidnap(this, mHeadResponse, mTask);
            }

            if (httpsKidnap && !mHeadResponse.isHeadValid()) {
                DownloadLogger.logMessage("Header 不合法, 切换到httpdns");
                throw new StorageException();
            }
            processHeadResponse();
        } else {
            throw new IOException("Unknown handle code:" + code);
        }
    }

    @Override
    public void onProcessResponse(Response response) throws IOException {
        updateCurrentSize();


        int mode = 0;
        updateStatus(mode, true);

        mCurrentByteWhenStart = mTask.getCompletedBytes();
        if (mSpeedCalculator != null) {
            mSpeedCalculator.clearRunningSize();
        }
        mSpeedCalculator = new SpeedMonitor(this, 0);
        int threadCount = submitTasks();
        recordStartInfo();
        mSpeedCalculator.updateRunningSize(threadCount);
        DownloadLogger.logMessage("{} 进入下载速度运算，等待状态, 等待子线程下载任务结束 ", mSpeedCalculator);
        // Blocks here while the pieces run; the log lines around it mark the wait for the sub-task
        // threads.
        mSpeedCalculator.monitorSpeed();
        DownloadLogger.logMessage("{} 等待结束 ", mSpeedCalculator);
        recordSpeedStats();
    }

    @Override
    public void clearLogContext() {
        if (mSpeedCalculator != null) {
            mSpeedCalculator.clearRunningSize();
        }

        int errorCode = mTask.getState();
        DownloadLogger.logMessage("下载任务结束, 当前model状态为:{}", errorCode);

        shutdownExecutor();
        TaskDatabase.updateTask(mTask);
        reportFinish(errorCode);
        mTask.clearEngine(this);

        getLogger().dumpLogs(mTask, this);
        if ((Boolean) PrefsFacade.get(DownloadKeys.UPLOAD_LOG_WHEN_FINISH)) {
            getLogger().reportTaskLog(this);
        }
        super.clearLogContext();
    }


    @Override
    public OkHttpClient getClient() {
        return httpClient;
    }

    @Override
    public Request buildRequest() {
        String url = mTask.getRequestUrl();
        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.url(url);
        builder.tag(mTask);
        builder.tag(DownloadLogger.class, getLogger());
        builder.tag(HeadDownloadTask.class, this);
        return builder.build();
    }


    @Override
    public RetryStrategy getRetryPolicy() {
        if (mRateLimiter == null) {
            mRateLimiter = new ExceptionRetryPolicy(1, 1500);
        }
        return mRateLimiter;
    }

    /**
     * Searches both queued and running calls on this client's dispatcher for ones tagged with
     * mTask, skipping calls already cancelled, then cancels every sub-task in mSubTasks.
     */
    public void cancelQueuedCalls() {
        Dispatcher dispatcher = httpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            Request request = call.request();
            if (mTask.equals(request.tag()) && !call.isCanceled()) {
                call.cancel();
                DownloadLogger.logToThreadLogger("cancelTask.", "cancel download task from queuedCalls", new Object[0]);

            }
        }
        for (Call call : dispatcher.runningCalls()) {
            Request request = call.request();
            if (mTask.equals(request.tag()) && !call.isCanceled()) {
                call.cancel();
                DownloadLogger.logToThreadLogger("cancelTask.", "cancel download task from runningCalls", new Object[0]);

            }
        }
        for (app.download.head.DownloadTask subTask : mSubTasks) {
            subTask.cancel();
        }
    }

    /**
     * A positive "download.concurrent.download.thread" extra overrides ThreadPolicy, which
     * otherwise picks a count from the total size. A reused persisted layout can hold a different
     * number of pieces than threadCount.
     */
    public int submitTasks() throws IOException {
        Integer extra = (Integer) mTask.getExtra("download.concurrent.download.thread");
        int threadCount;
        if (extra == null || extra <= 0) {
            threadCount = ThreadPolicy.getThreadCount(mHeadResponse.getTotalBytes());

        } else {
            threadCount = extra.intValue();
        }
        executor = createExecutor(threadCount);
        mCurrentSize = mTask.getCompletedBytes();
        taskArray = (JSONArray) mTask.getExtra("download.tasks.key");
        if (taskArray == null || taskArray.length() == 0) {
            taskArray = PieceSplitter.buildPieceJsonArrayDefault(mTask.getRequestUrl(), threadCount,
                    mHeadResponse.getTotalBytes(), mTask.getTargetPath(), 0, mTask.getMd5());
            mTask.putExtraAndPersist("download.tasks.key", taskArray, false);
        }
        mSubTasks = PieceSplitter.buildPieceTasks(this, taskArray);
        updateCurrentSize();
        int submitCount = 0;
        for (RangeTask task : getSubTasks()) {
            // A piece is skipped when its downloaded length equals its total. Example: start 1000,
            // position 1500, total 500 gives 500 == 500, so the piece is not submitted.
            if (task.getPosition() - task.getStartOffset() != task.getTotal()) {
                executor.submit(task);
                DownloadLogger.logToThreadLogger("submitTask.", "提交下载任务 {} ", new Object[]{task});
                submitCount++;
            }
        }
        return submitCount;
    }

    /**
     * onDownloadFinish calls onResult only when this MD5 check returns true.
     */
    public boolean checkRetry() {
        return DownloadFileHelper.checkFileMd5(this);
    }

    /**
     * Accumulates the run's elapsed milliseconds into "all_time". high_speed keeps the largest max
     * speed seen. low_speed keeps the smallest positive min speed, with 0 meaning unset. Example:
     * stored 0 and min 300 gives 300; a later min of 200 gives 200; a min of 0 is ignored.
     */
    public void recordSpeedStats() {
        if (mTask == null) {
            return;
        }

        if (mStartTime > 0) {
            long interval = System.currentTimeMillis() - mStartTime;
            // 记录本次下载总时间
            long allDownTime = JsonUtils.getLong("all_time", mTask.getExtras());
            mTask.putExtraAndPersist("all_time", allDownTime + interval, false);
        }
        mStartTime = 0;

        long highSpeed = JsonUtils.getLong(("high_speed"), mTask.getExtras());

        if (mTask.getMaxSpeed() > highSpeed) {
            mTask.putExtraAndPersist("high_speed", mTask.getMaxSpeed(), false);
        }
        long lowSpeed = JsonUtils.getLong(("low_speed"), mTask.getExtras());

        if (mTask.getMinSpeed() > 0 && (lowSpeed == 0 || mTask.getMinSpeed() < lowSpeed)) {
            mTask.putExtraAndPersist(("low_speed"), mTask.getMinSpeed(), false);
        }

        TaskDatabase.updateTask(mTask);
    }

    public HeadResponse getHeadResponse() {
        return mHeadResponse;
    }


    public void processHeadResponse() {
        DownloadHelper.applyMimeType(mHeadResponse, mTask);
        DownloadHelper.checkFileValidity(this, mHeadResponse, mTask);
        DownloadHelper.checkResume(this, mHeadResponse, mTask);
        DownloadHelper.applyViaHeader(mHeadResponse, mTask);
        // The task is persisted before a file sized to the total bytes is created for it.
        TaskDatabase.updateTask(mTask);
        DownloadFileHelper.createFileForTask(mHeadResponse.getTotalBytes(), mTask);
    }


    /**
     * Removes any pending checker first, so at most one PositionChecker is waiting. The new one
     * holds the current mCurrentSize and runs 200 ms later.
     */
    public final void scheduleProgressUpdate() {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        progressRunnable = new PositionChecker(this, mCurrentSize);
        handler.postDelayed(progressRunnable, 200);
    }

    /**
     * Example: pieces at start 0 / position 400 and start 500 / position 700 sum to 600. If
     * mCurrentSize were 650, both it and the task's completed bytes become 600.
     */
    public void updateCurrentSize() {
        long sum = 0;
        for (RangeTask subTask : getSubTasks()) {
            sum += subTask.getPosition() - subTask.getStartOffset();
        }
        if (sum != mCurrentSize) {
            DownloadLogger.logMessage("子任务总大小和为:{} 和mCurrentSize:{}不相同, 修正为子任务大小", sum, mCurrentSize);
            mCurrentSize = sum;
            mTask.setCompletedBytes(sum);
        }
    }


    @Override
    public List<RangeTask> getSubTasks() {
        return (List) mSubTasks;
    }

    /**
     * States 8 and 7 report failure only when not cancelled. States 4, 15 and 17 report success
     * even after a cancel. Any other state reports nothing.
     */
    public final void reportFinish(int errorType) {
        DownloadLogger.putDownInfo(mTask, "end_time", System.currentTimeMillis());
        if (!isCancelled() && (errorType == 8 || errorType == 7)) {
            getLogger().reportDownloadResult(mTask, "failure");
        } else if (errorType == 4 || errorType == 15 || errorType == 17) {
            getLogger().reportDownloadResult(mTask, "success");
        }
    }

    @Override
    public void cancel() {
        DownloadLogger.logToThreadLogger("cancelTask.", "cancel all download task ", new Object[0]);
        // Logs the caller's stack trace so the origin of a cancel can be found in the task log.
        DownloadLogger.logToThreadLogger("cancelTask.", "call stack {}", new Object[]{Log.getStackTraceString(new Throwable())});

        super.cancel();
        cancelQueuedCalls();
        if (mSpeedCalculator != null) {
            mSpeedCalculator.clearRunningSize();
        }
    }


    /**
     * Example: count 3 lets the dispatcher run 6 requests at once and gives a pool of 4 core and 4
     * maximum threads.
     */
    public ExecutorService createExecutor(final int count) {
        Dispatcher dispatcher = httpClient.dispatcher();

        dispatcher.setMaxRequests(count * 2);

        int corePoolSize = count + 1;
        int maximumPoolSize = count + 1;


        return new BoundedExecutor(corePoolSize, maximumPoolSize, 5_000, 1_000) {
        };
    }

    @Override
    public void onDownloadFinish(Response result) {
        updateCurrentSize();


        DownloadLogger.logMessage("下载任务结束, 已下载:{}, 总大小：{}", mCurrentSize, mHeadResponse.getTotalBytes());

        if (!isCancelled() && mCurrentSize == mHeadResponse.getTotalBytes() && mTask.existsOnDisk()) {
            if (checkRetry()) {
                onResult(result);
            }
        } else {
            // 取第一个出错的子任务的响应和异常
            Response response = null;
            Throwable throwable = null;
            for (RangeTask subTask : getSubTasks()) {
                // A piece counts as failed here only if it ran at least once; if none did,
                // onFailure receives null for both the response and the error.
                if (subTask.getExecutionCount() > 0) {
                    response = subTask.getResponse();
                    throwable = subTask.getError();

                    break;
                }
            }
            // A cancelled download skips onFailure, but the task is still persisted below.
            if (!isCancelled()) {
                onFailure(mCall, response, throwable);
            }
        }
        TaskDatabase.updateTask(mTask);
    }

    @Override
    public void onResult(Object result) {
        if (mTask.getState() == 4 && mTask.getErrorType() != 4) {
            DownloadLogger.logMessage("下载成功发起安装 " + mTask.getTargetPath());
            InstallerFactory.install(mTask);
        }
        mTask.dispatchStatus(TaskEvent.Status);
        getLogger().reportAverageSpeed(mTask);
    }

    @Override
    public void onFailure(Call call, Response response, Throwable e) {
        mTask.onError(e);
        NetworkState state = NetworkChecker.checkNetwork(mTask);
        if (state == NetworkState.HasNet) {
            OkHttpDownloadRequestHelper helper = OkHttpDownloadRequestHelper.INSTANCE;
            DownloadLogger.logMessage("发生错误时进度信息 mCurrentSize:" + mCurrentSize + ", mCurrentByteWhenStart:" + mCurrentByteWhenStart);
            boolean otherNetError = !(e instanceof DownloadException);
            boolean canContinue = mCurrentSize > mCurrentByteWhenStart;

            if (canContinue && otherNetError) {
                DownloadLogger.logMessage("当前网络正常并且此次成功下载{}数据, 将下载任务添加到待下载队列",
                    SizeFormatter.formatSize(mCurrentSize - mCurrentByteWhenStart));
                helper.request(mTask);
            } else {
                if (RetryHandlers.handle(this, e)) {
                    RetryPolicy.INSTANCE.increaseFailureCount(mTask);
                } else {
                    getLogger().reportDownloadFailure(mTask, mHeadResponse != null ? mHeadResponse.getResponse() : null, response, 0, e);
                    DownloadLogger.logMessage("下载失败并且文件大小没有变化, 尝试切换dns");
                    boolean success = DnsHostSwitcher.switchHostIfKidnapped(dnsConfig, mTask);
                    if (success) {
                        // FileRepairer runs only when the error type is -1 after a successful
                        // switch, before requeueing.
                        if (mTask.getErrorType() == -1) {
                            FileRepairer.repair(mTask);
                        }
                        int host = mTask.getExtraOrDefault("download.dns.kidnap.host.key", 0).intValue();
                        int http = mTask.getExtraOrDefault("download.open.http.dns", 0).intValue();
                        DownloadLogger.logMessage("切换 域名:{} dns:{}  成功, 重新添加到队列", DnsHostSwitcher.HostMode.valueOf(host), DnsType.valueOf(http));
                        helper.request(mTask);
                    } else {
                        DownloadLogger.logMessage("经过dns和https切换后仍然下载失败, 变更为网络错误");
                        // State 7 is one of the states reportFinish treats as failure.
                        mTask.setState(7, true);
                        RetryPolicy.INSTANCE.increaseFailureCount(mTask);
                    }
                }
            }
        } else {
            DownloadLogger.logMessage("下载失败，当前没有网络，进入循环等待网络重新连接");
            // Without a network, state 1 is set without an immediate update, logs are dumped, and
            // DownloadStateHandler waits for the connection to return.
            updateStatus(1, false);
            getLogger().dumpLogs(mTask, this);
            DownloadStateHandler.handleNetworkRestore(this);
        }
    }

    @Override
    public boolean shouldRetry(boolean errorLog, int code, Exception e) {
        if (errorLog) {
            dnsConfig.clearCache();
        }
        getLogger().logTaskCode(mTask, code);
        super.shouldRetry(errorLog, code, e);
        return errorLog;
    }

    @Override
    public synchronized void onProgress(long progress) {
        if (isCancelled()) {
            return;
        }
        int state = mTask.getState();
        if (state == 0) {
            mCurrentSize += progress;
        }
    }


    /**
     * A null task is ignored. Each finished piece counts the monitor down, and a progress check is
     * scheduled only when the network is connected.
     */
    public void onSubTaskDone(app.download.head.DownloadTask task) {
        if (task == null) {
            return;
        }
        mSpeedCalculator.countDown2();
        boolean available = NetworkUtils.getNetworkState().isConnected();
        if (!available) {
            return;
        }

        scheduleProgressUpdate();
    }


    public void updateStatus(int state, boolean immediate) {
        mTask.setState(state, immediate);
    }

    @Override
    public String getThreadName() {
        return "Head线程";
    }


}
