/*
 * Downloads one byte range of a file over HTTP and writes it in place into a target file that must
 * already exist, reporting each block to a HeadDownloadTask manager that also supplies the HTTP
 * client and the cancelled flag. Range bounds and progress come from a JSON object, and position
 * is written back into that same object as bytes arrive, so a later request asks only for what is
 * left. validateResponse accepts only a 206 reply and, when host switching applies, rejects a body
 * the response marks as hijacked. A short stream, a failed close or a full disk moves position
 * back by 10 KiB and throws.
 */
package app.download.head;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.util.JsonUtils;
import app.util.SizeFormatter;
import app.download.DownloadTask;
import app.download.error.DownloadIoException;
import app.download.error.NetworkException;
import app.download2.HeadResponse;
import app.download.dns2.DnsHostSwitcher;
import app.download.redirect.DownloadException;
import app.download.retry2.NetworkRetryPolicy;
import app.download.retry2.RetryStrategy;
import app.download.log.DownloadLogger;
import f.f.storage.RandomFileWriter;

import static app.download.log.DownloadLogger.logMessage;

public class RangeTask extends HttpRequestTask
{
    public HeadDownloadTask manager;
    public int taskType; // 任务类型：0 - apk 下载  1 - obb 下载
    public int taskNumber; // 用于日志跟踪,任务编号
    public volatile long position = 0; // 当次task已完成下载（未必已写入）的字节数
    /**
     * First and last byte of this range in the target file, both inclusive: total defaults to
     * endOffset - startOffset + 1 and the range header ends at endOffset.
     */
    public long startOffset;
    public long endOffset;

    /**
     * The same object passed to the constructor; advancePosition writes the current position back
     * into it.
     */
    public JSONObject json;
    public long total;
    public String downloadUrl;
    public String filePath;
    public String apiMd5;
    public HeadResponse responseInfo;
    public NetworkRetryPolicy retryPolicy;

    public long startTime; // 启动下载时间
    public long initialPosition; // 开始下载时候的字节位置

    public RangeTask(HeadDownloadTask manager, JSONObject configs)
    {
        super(manager.getTask());

        this.manager = manager;
        this.json = configs;
        loadFromJson(configs);
    }

    public void loadFromJson(JSONObject configs)
    {
        this.startOffset = JsonUtils.getLong("startOffset", configs);
        this.endOffset = JsonUtils.getLong("endOffset", configs);
        this.position = JsonUtils.getLong("position", configs);
        this.total = JsonUtils.getLong("total", configs);
        this.taskNumber = JsonUtils.getInt("taskNumber", configs);
        // A missing total is read as 0 and rebuilt from the bounds, e.g. startOffset 0 and
        // endOffset 1023 give 1024.
        if (total == 0)
        {
            total = endOffset - startOffset + 1;
        }
        this.downloadUrl = JsonUtils.getString("downloadUrl", configs);
        this.filePath = JsonUtils.getString("filePath", configs);
        this.taskType = JsonUtils.getInt("taskType", configs);
        this.apiMd5 = JsonUtils.getString("apiMd5", configs);

        // Runs after loading so that a blank url, path or md5 in the JSON falls back to the task's
        // own values.
        fillDefaults();
    }

    @Override
    public void validateResponse(Response response) throws DownloadException
    {
        responseInfo = new HeadResponse(response, apiMd5);

        // Only 206 Partial Content is accepted; a 200 would carry the body from byte 0, which
        // would then be written at position. The manager cancels its queued calls before the
        // throw.
        if (responseInfo.getStatusCode() != 206)
        {
            manager.cancelQueuedCalls();

            String error = "错误的http code " + responseInfo.getStatusCode() + ",非 206 ";
            throw new DownloadException(error);
        }

        // The md5 check below runs only when DnsHostSwitcher reports that host switching applies
        // to this task.
        if (!DnsHostSwitcher.shouldSwitchHost(task)) return;

        if (responseInfo.isKidnapped())
        {
            manager.cancelQueuedCalls();

            throw new DownloadException("md5 错误 " +
                                        "contextMd5:" + responseInfo.getContentMd5() +
                                        ", apiMd5:" + apiMd5, DownloadException.ErrorType.MD5_ERROR);
        }
    }

    @Override
    public void onProcessResponse(Response response) throws IOException
    {
        InputStream inputStream = null;
        RandomFileWriter outputStream = null;

        byte[] contents = new byte[8192];
        File logFile = new File(filePath);
        int len = 0;
        int lastLen = 0;

        // Local copy of position used by the finally block for logging and for the byte count
        // passed to logSpeed.
        long pos = position;
        initialPosition = position;
        // Despite its name this is a byte step, a tenth of the range: with total 1,000,000 the
        // file is checked and flushed after each further 100,000 new bytes. With total under 10
        // the step is 0 and every block triggers a check.
        long threeSecond = total / 10;
        // 下一次检查文件并刷新的进度阈值
        long nextCheck = threeSecond;
        // The first block's bytes are logged once, together with the offset they are written at.
        boolean isNeedGetHeadBytes = true;
        try
        {
            if (!response.isSuccessful())
            {
                logMessage("response isSuccessful:false, mErrorCount:{}, {}", mExecutionCount, response);
                throw new IOException("response.isSuccessful() return false");
            }

            inputStream = response.body().byteStream();
            // The file is not created here; if it is missing the read stops with NetworkException.
            if (!logFile.exists())
            {
                throw new NetworkException("No such file or directory:" + logFile);
            }
            outputStream = new RandomFileWriter(logFile);
            // position is an absolute file offset, the same value buildRequest uses as the start
            // of the range, so data lands where it belongs in the shared file.
            outputStream.seek(position);

            Thread currThread = Thread.currentThread();
            startTime = System.currentTimeMillis();
            // The loop ends on manager cancellation, thread interrupt, end of stream, or a
            // cancelled call seen through mCallCancelled.
            while (!isCancelled() && !currThread.isInterrupted() && (len = inputStream.read(contents)) != -1)
            {
                if (mCallCancelled) break;
                lastLen = len;
                if (isNeedGetHeadBytes)
                {
                    DownloadLogger logger = getLogger();
                    logger.logHeadBytes(contents, len, task, pos);
                    isNeedGetHeadBytes = false;
                }
                outputStream.write(contents, 0, len);
                // position is advanced only after the write returns; advancePosition then stores
                // it in the JSON and reports len to the manager.
                position += len;
                pos = position;

                advancePosition(len);

                long current = position;
                if (current - initialPosition > nextCheck)
                {
                    nextCheck += threeSecond;
                    checkFile(logFile, outputStream);
                }
            }

            if (!isCancelled())
            {
                // Ending at or before endOffset means the last byte never arrived. E.g. with
                // endOffset 1,048,575 and position 1,000,000, position drops to 989,760 and the
                // message says expected 1,048,576 but 989,760; the next request starts there.
                if (position <= endOffset && !mCallCancelled)
                {
                    logMessage("读流结束, 但已读取的字节数 {} 少于总字节数 {}, 异常重试", position, endOffset);
                    position -= 10 * 1024;
                    advancePosition(-10 * 1024);
                    String msg = "content len exception, expected " + (endOffset + 1) + " but " + position;
                    throw new IOException(msg);
                }
            }
            // Reached on a full read and also when the manager cancelled, since the shortfall
            // check is skipped then.
            mExecutionCount = 0;
        }
        catch (IOException e)
        {
            // isNoSpace rolls progress back itself before the error is rethrown as
            // DownloadIoException.
            if (isNoSpace(e))
            {
                throw new DownloadIoException(e);
            }
            throw e;
        }
        finally
        {
            // Runs on every exit: it logs the tail bytes and the speed, then closes both streams.
            // An exception from closeOutput replaces any exception thrown in the try.
            DownloadLogger logger = getLogger();
            logger.logTailBytes(contents, lastLen,
                                task, pos);
            logMessage("写流结束：" +
                       "mRequest.isCancelled={}, " +
                       "mCall.isCanceled={}, " +
                       "mCallCancelled={}, " +
                       "pos={}, " +
                       "lastLen={}, " +
                       "len={}",
                       isCancelled(),
                       mCall.isCanceled(),
                       mCallCancelled,
                       pos,
                       lastLen,
                       len);

            // Bytes received during this call only, not since the start of the range.
            long length = pos - initialPosition;
            logSpeed(startTime, length);
            closeStream(inputStream);
            closeOutput(outputStream);
        }
    }

    @Override
    public DownloadTask getConfig()
    {
        return task;
    }

    @Override
    public boolean needsStats()
    {
        return false;
    }

    @Override
    public String getThreadName()
    {
        String taskName = "下载线程" + taskNumber + " " + taskTypeName(taskType);
        return taskName;
    }

    @Override
    public boolean isCancelled()
    {
        // Cancellation is decided by the manager rather than by this task.
        return manager.isCancelled();
    }

    @Override
    public void clearLogContext()
    {
        // The manager is told this sub task is done before the base class clears its log context.
        manager.onSubTaskDone(this);

        super.clearLogContext();

        logMessage("task finish\n\n\n\n");
    }

    @Override
    public okhttp3.OkHttpClient getClient()
    {
        return manager.getClient();
    }

    @Override
    public Request buildRequest()
    {
        // Starts at position, not startOffset, so a resumed task asks only for the rest, e.g.
        // position 5000 and endOffset 9999 give "bytes=5000-9999".
        String range = "bytes=" + position + "-" + endOffset;
        logMessage("startOffset:{}, endOffset:{}, range:{}", startOffset, endOffset, range);
        Request.Builder builder = new Request.Builder().addHeader(
                "range",
                range);
        // The task, logger and manager travel as typed tags that can be read back from the request
        // with tag(Class).
        Request request = builder.url(downloadUrl)
                                 .tag(task)
                                 .tag(DownloadLogger.class, getLogger())
                                 .tag(HeadDownloadTask.class, manager)
                                 .build();
        return request;
    }

    @Override
    public RetryStrategy getRetryPolicy()
    {
        // Built on the first call and then kept in the field.
        if (retryPolicy == null)
        {
            retryPolicy = new NetworkRetryPolicy(5, 1500, task);
        }
        return retryPolicy;
    }

    public final void fillDefaults()
    {
        if (TextUtils.isEmpty(downloadUrl))
        {
            downloadUrl = task.getUrl();
        }
        if (TextUtils.isEmpty(filePath))
        {
            filePath = task.getTargetPath();
        }
        if (TextUtils.isEmpty(apiMd5))
        {
            apiMd5 = task.getMd5();
        }
    }

    public void cancel()
    {
        // Lowers mExecutionCount by one when it is positive, then cancels the current call if one
        // was made.
        if (mExecutionCount > 0) mExecutionCount--;
        if (mCall != null)
        {
            mCall.cancel();
        }
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder("下载线程信息{");
        builder.append("mTaskType=").append(taskTypeName(taskType));
        builder.append(", mTaskNumber=").append(taskNumber);
        builder.append(", mPosition=").append(position);
        builder.append(", mStartOffset=").append(startOffset);
        builder.append(", mEndOffset=").append(endOffset);
        builder.append(", mTotal=").append(total);
        // File path and url are printed only for the range that starts at byte 0.
        if (startOffset == 0)
        {
            builder.append(", mFilePath=").append(filePath);
            builder.append(", mDownloadUrl=").append(downloadUrl);
        }
        builder.append("}");
        return builder.toString();
    }

    public final String taskTypeName(int taskType)
    {
        switch (taskType)
        {
            case 0: return "apk下载";
            case 1: return "obb下载";
            case 2: return "修复下载";
            default: return "unknown";
        }
    }

    public long getStartOffset()
    {
        return startOffset;
    }

    public long getPosition()
    {
        return position;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public int getTaskType()
    {
        return taskType;
    }

    public long getTotal()
    {
        return total;
    }

    public boolean isComplete()
    {
        // True only when exactly total bytes past startOffset have been received.
        return position - startOffset == total;
    }

    public void advancePosition(int blockLen)
    {
        // Progress is saved to the JSON only while the task state is 0; the manager is told of
        // every change, including the negative 10 KiB rollbacks.
        if (task.getState() == 0 && json != null)
        {
            JsonUtils.putValue("position", position, json);
        }
        manager.onProgress(blockLen);
    }

    public final void closeStream(InputStream inputStream)
    {
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                logMessage("inputStream 关闭失败");
                logMessage(Log.getStackTraceString(e));
            }
        }
    }
    public void logSpeed(long start, long length)
    {
        // Seconds as a fraction, e.g. 2,000,000 bytes in 4.0 s log 500,000 per second; an elapsed
        // time of 0 leaves speed at 0.
        double time = (System.currentTimeMillis() - start) / 1000.0;
        long speed = 0;
        if (time > 0)  speed = (long) (length / time);
        logMessage("此次下载时长:{}s, 下载总大小:{}, 平均速度:{}/s",
                   time,
                   SizeFormatter.formatSize(length), SizeFormatter.formatSize(speed));
    }
    public void closeOutput(RandomFileWriter outputStream) throws IOException
    {
        if (outputStream != null)
        {
            try
            {
                // close runs even when flush fails; a failure from either is caught below.
                try
                {
                    outputStream.flush();
                }
                finally
                {
                    outputStream.close();
                }
            }
            catch (IOException e)
            {
                logMessage("outputStream 关闭失败");
                logMessage(Log.getStackTraceString(e));
                if (isNoSpace(e))
                {
                    throw new DownloadIoException(e);
                }

                // 强行异常回退下载进度
                position -= 10 * 1024;
                advancePosition(-10 * 1024);

                logMessage("回退进度到 " + position + ", 抛出异常重试");
                throw e;
            }
        }
    }

    public void checkFile(File logFile, RandomFileWriter outputStream) throws IOException
    {
        if (logFile != null && outputStream != null)
        {
            // A file removed during the download cancels the manager's queued calls and stops this
            // read.
            if (!logFile.exists())
            {
                manager.cancelQueuedCalls();

                // 文件不存在
                String msg = "No such file or directory ：" + logFile;
                throw new NetworkException(msg);
            }

            // 每隔一段时间刷新一次
            outputStream.flush();
        }
    }
    public boolean isNoSpace(IOException e)
    {
        boolean isNoSpace = false;
        // The full stack trace text, causes included, is searched for the disk-full message. A
        // match rolls position back by 10 KiB as a side effect, so each call that matches rolls
        // back once more.
        String msg = Log.getStackTraceString(e);
        if (msg != null && msg.contains("No space left on device"))
        {
            position -= 10 * 1024; // 强行异常回退下载进度
            advancePosition(-10 * 1024);
            isNoSpace = true;

            logMessage("空间不足, 回退进度到 " + position);
        }
        return isNoSpace;
    }
}
