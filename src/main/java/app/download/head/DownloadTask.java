/*
 * Base unit of download work that runs on a worker thread. It keeps one shared download model,
 * exposed through three fields, along with a per-thread logger, the last error, a
 * consecutive-failure count and an atomic cancel flag. Before doing any work, a subclass's run
 * calls prepareRun. On the model's first run, prepareRun stamps a UUID, storage info and the add
 * time into the model. It also binds this task's logger to the thread-local, and clearLogContext
 * must later remove it. Subclasses refine behaviour through the empty hooks: progress, result,
 * error, sub-tasks, stats and thread name.
 */
package app.download.head;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.download.log.DownloadLogger;
import app.download.log.ThreadLogger;
import app.download.task.TaskStarter;
import app.download.dns2.DnsResolver;
import app.download.util.DownloadUtils;

public abstract class DownloadTask<T> implements Runnable {

    public app.download.DownloadTask config;
    // The same model under the names the subclasses use.
    public app.download.DownloadTask task;
    public app.download.DownloadTask mTask;
    /**
     * Volatile because the worker thread writes it while getError may read it from another thread;
     * it holds the latest failure.
     */
    public volatile Throwable mError;

    /**
     * Consecutive failed attempts, maintained by HttpRequestTask's retry loop and reset to 0 after
     * a successful attempt.
     */
    public int mExecutionCount;
    public DownloadLogger mLogger;
    // The same logger under the name the subclasses use.
    public DownloadLogger logger;
    /**
     * Set once by cancel and polled between steps through isCancelled; it is never reset here.
     */
    public final AtomicBoolean mCancelled = new AtomicBoolean(false);
    // 当前请求是否已被取消
    public boolean mCallCancelled;

    public DownloadTask(app.download.DownloadTask config) {
        this.config = config;
        this.task = config;
        this.mTask = config;
        // getThreadName is called here, during construction, so an override must not rely on
        // subclass fields.
        this.mLogger = new ThreadLogger(this.config, getThreadName());
        this.logger = this.mLogger;
    }

    public app.download.DownloadTask getConfig() {
        return config;
    }

    public app.download.DownloadTask getTask() {
        return config;
    }

    /**
     * Tasks without children report an empty list.
     */
    public Iterable<DownloadTask> getSubTasks() {
        return Collections.emptyList();
    }

    public synchronized void onProgress(long downloadSize) {

    }

    public int getExecutionCount() {
        return mExecutionCount;
    }

    public DownloadLogger getLogger() {
        return this.mLogger;
    }

    public Throwable getError() {
        return mError;
    }

    public boolean isCancelled() {
        return mCancelled.get();
    }

    public void clearLogContext() {
        DownloadLogger.threadLogger.remove();
    }

    public void prepareRun() {
        Thread.currentThread().setName(getThreadName());
        // A missing download_uuid marks the model's first run, so the UUID, storage info and
        // task_add_time are written only once per model, not on every retry or resume.
        if (config.getExtra("download_uuid") == null) {
            config.putExtraAndPersist("download_uuid", UUID.randomUUID().toString(), false);
            config.putExtraAndPersist("download.log.add.storage.info", DownloadUtils.getStorageInfo(), false);
            DownloadLogger.putDownInfo(config, "task_add_time", System.currentTimeMillis());
        }
        // Binds this task's logger to the current thread; clearLogContext removes it, and
        // HttpRequestTask.run does so in its finally block.
        DownloadLogger.threadLogger.set(getLogger());
        // start_time and the TaskStarter record are refreshed on every prepareRun, unlike the
        // one-time stamps above.
        if (needsStats()) {
            TaskStarter.recordStart(this);
            DownloadLogger.putDownInfo(config, "start_time", System.currentTimeMillis());
        }
    }

    public void cancel() {
        mCancelled.set(true);
    }

    public boolean needsStats() {
        return true;
    }

    public void onResult(T result) {

    }

    public void onError(T result, Throwable e) {

    }

    public DnsResolver getStatusInfo() {
        return null;
    }

    public String getThreadName() {
        return "线程";
    }
}
