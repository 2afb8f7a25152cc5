/*
 * Runs one HTTP exchange with OkHttp and retries it. Control flows run → prepareRun →
 * makeRequestWithRetries → makeRequest. makeRequest builds the subclass's request, executes it
 * synchronously, then calls validateResponse, onProcessResponse and onDownloadFinish, checking the
 * cancel flag between steps. Any exception sends control back to the retry loop, which asks the
 * RetryStrategy and the shouldRetry hook whether to go again. cancel also aborts the in-flight
 * Call.
 */
package app.download.head;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.download.log.DownloadLogger;
import app.download.retry2.RetryStrategy;

public abstract class HttpRequestTask extends DownloadTask {
    /**
     * Replaced on each attempt; cancel targets whichever call is current.
     */
    public Call mCall;
    public Response mResponse;

    public HttpRequestTask(app.download.DownloadTask config) {
        super(config);
    }

    /**
     * Throwing here rejects the response and sends the attempt into the retry path.
     */
    public abstract void validateResponse(Response response) throws IOException;

    public abstract void onProcessResponse(Response response) throws IOException;

    public void onDownloadFinish(Response response) {

    }

    public abstract RetryStrategy getRetryPolicy();

    public abstract OkHttpClient getClient();

    public abstract Request buildRequest();

    /**
     * Called only when no retry follows, with the last call and response, which may be null.
     */
    public void onFailure(Call call, Response response, Throwable error) {
        DownloadLogger.logMessage("onFailure: {}",
                Log.getStackTraceString(error));
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * 构造http请求，然后执行，如果验证通过，则执行下载部分
     */
    public void makeRequest() throws IOException {
        if (isCancelled()) {
            return;
        }
        Request request = buildRequest();
        mCall = getClient().newCall(request);
        // A new Call needs a fresh flag so that cancel can abort this call even if an earlier one
        // was already cancelled.
        mCallCancelled = false;
        // Closes the previous attempt's body before the response is replaced, so its connection is
        // released.
        if (mResponse != null && mResponse.body() != null) {
            mResponse.body().close();
        }
        mResponse = mCall.execute();
        if (isCancelled()) {
            return;
        }
        // A successful status resets the count, but the old value is kept. If a later step throws,
        // the count is restored: after 2 failures, a 200 response that fails validation goes 2 → 0
        // → 2, and the retry loop then makes it 3.
        int execCount = mExecutionCount;
        if (mResponse.isSuccessful()) {
            mExecutionCount = 0;
        }
        if (isCancelled()) {
            return;
        }
        try {
            validateResponse(mResponse);
            if (isCancelled()) {
                return;
            }
            onProcessResponse(mResponse);
            if (isCancelled()) {
                return;
            }
            onDownloadFinish(mResponse);

            if (isCancelled()) {
                return;
            }
        } catch (Exception e) {
            mExecutionCount = execCount;
            throw e;
        }
    }

    /**
     * Hook for subclasses; by default it returns the strategy's verdict unchanged.
     */
    public boolean shouldRetry(boolean retry, int executionCount, Exception e) {
        return retry;
    }

    /**
     * Loops until an attempt succeeds, the task is cancelled, or retries are refused.
     */
    public final void makeRequestWithRetries() {
        boolean retry = true;
        RetryStrategy retryHandler = getRetryPolicy();
        while (retry) {
            try {
                makeRequest();
                mExecutionCount = 0;
                return;
            } catch (Exception e) {
                // A call aborted by cancel usually surfaces here as an exception, so a cancelled
                // task returns without counting a failure or calling onFailure.
                if (isCancelled()) {
                    DownloadLogger.logMessage("线程发生异常:{}, 但是当前任务已取消忽略", e);
                    return;
                }
                // Incremented before the strategy is consulted, so the first failure is reported
                // as count 1.
                ++mExecutionCount;
                boolean sent = retryHandler.shouldRetry(e, mExecutionCount);
                DownloadLogger.logMessage("线程发生异常, executionCount:{}, retryHandler.retryRequest :{}", mExecutionCount, sent);
                retry = shouldRetry(sent, mExecutionCount, e);
                if (!retry) {
                    onFailure(mCall, mResponse, e);
                } else {
                    DownloadLogger.logMessage(Log.getStackTraceString(e));
                }
                // Records every failure, including retried ones; a later success does not clear it
                // here.
                mError = e;
            }
        }
    }

    @Override
    public void run() {
        try {
            DownloadLogger.logMessage("开始执行 {} 的run()方法", this);
            if (isCancelled()) {
                return;
            }
            DownloadLogger.logMessage("开始执行 {} 的onPreRequestStart()方法", this);
            // 提交前做的一些初始化工作
            prepareRun();
            if (isCancelled()) {
                return;
            }
            DownloadLogger.logMessage("开始执行 {} 的makeRequestWithRetries()方法", this);
            makeRequestWithRetries();
        } catch (Exception e){
            mError = e;
            DownloadLogger.logMessage(Log.getStackTraceString(e));
        }finally {
            // Runs on every exit path so the thread does not keep this task's logger.
            clearLogContext();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cancels the current call at most once; makeRequest clears the flag again when it creates
        // the next call.
        if (mCall != null && !mCall.isCanceled() && !mCallCancelled) {
            mCall.cancel();
        }
        mCallCancelled = true;
    }
}
