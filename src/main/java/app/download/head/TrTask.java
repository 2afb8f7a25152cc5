/*
 * Fetches the TR file for the manager's task, checks it in layers and stores it. onProcessResponse
 * compares the md5 of the raw body with the md5 HeadResponse reads from the reply, xor-decodes the
 * body in place, parses it into a TrInfo, checks its md5 against the task md5 and its pieces md5
 * against the X-Pieces-Md5 header, then saves the data and persists three task extras. Every
 * failure is logged or reported through the logger and returns without throwing. When no TR url is
 * found, isCancelled reports true.
 */
package app.download.head;

import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.Charset;

import okhttp3.Request;
import okhttp3.Response;

import app.download2.HeadResponse;
import app.download.retry2.NetworkRetryPolicy;
import app.download.retry2.RetryStrategy;
import app.download.log.DownloadLogger;
import app.download.util.DownloadUtils;
import app.download.verify.TrFileUtils;
import app.download.verify.VerifyMode;
import app.download.verify.tr.TrInfo;
import app.download.verify.tr.TrParser;

import static app.download.log.DownloadLogger.logMessage;

public class TrTask extends HttpRequestTask
{
    public HeadDownloadTask manager;
    public VerifyMode trFile;
    public String trUrl; // TR文件下载url链接
    /**
     * Despite the name, this is true when a TR url was found; isCancelled negates it.
     */
    public boolean noTrUrl = false; // tr url 不为空时为 true
    public HeadResponse responseInfo;
    public String tag;

    public RetryStrategy retryPolicy;

    public TrTask(HeadDownloadTask manager, VerifyMode trFile)
    {
        super(manager.getTask());

        this.manager = manager;
        this.trFile = trFile;
        this.trUrl = TrFileUtils.getTrUrl(task);
        noTrUrl = !TextUtils.isEmpty(trUrl);
    }

    /**
     * Passes when TrInfo is non-null and its md5 matches the task md5; an empty md5 on either side
     * skips the comparison.
     */
    public final boolean isTrLegal(TrInfo trInfo)
    {
        if (trInfo == null)
        {
            logMessage("trInfo 参数为空");
            return false;
        }
        String trMd5 = trInfo.getMd5();
        String apiMd5 = task.getMd5();
        if (!TextUtils.isEmpty(apiMd5) && !TextUtils.isEmpty(trMd5) && !apiMd5.equals(trMd5))
        {
            logMessage("TR文件MD5错误, apiMD5:{}, trMD5:{}", apiMd5, trMd5);
            return false;
        }
        return true;
    }

    @Override
    public void onProcessResponse(Response response)
    {
        logMessage("开始读取TR文件内容");
        responseInfo = new HeadResponse(response, "");
        // A non-success status is logged and the method returns without throwing.
        if (!response.isSuccessful())
        {
            logMessage("获取TR接口返回错误的Http Code");
            return;
        }
        String headerFileMd5 = responseInfo.getContentMd5();
        String tr_headPicesMd5 = responseInfo.getHeaders().get("X-Pieces-Md5");
        // If reading the body fails, this 10-byte array is what the catch block decodes and logs.
        byte contents[] = new byte[10];
        boolean decoded = false;
        try
        {
            contents = response.body().bytes();
            String fileMd5 = DownloadUtils.md5(contents);
            logMessage("加密TR文件内容MD5:{}, 头部文件MD5:{}", fileMd5, headerFileMd5);
            // Skipped when the reply carries no md5; a mismatch is reported with the expected and
            // the computed value.
            if (!TextUtils.isEmpty(headerFileMd5) && !headerFileMd5.equals(fileMd5))
            {
                getLogger().reportTrCheckMd5(task, response, tag, headerFileMd5, fileMd5);
                return;
            }
            // Decoding is in place, and decoded stops the catch block from decoding the bytes a
            // second time.
            TrFileUtils.xorDecode(contents);
            decoded = true;
            TrInfo trInfo = TrParser.parse(contents);
            // 校验
            if (!isTrLegal(trInfo))
            {
                logMessage("checkTrLegal() 返回false, TR文件校验失败");
                return;
            }
            byte pieces[] = trInfo.getPieces();
            String trPicesMd5 = DownloadUtils.md5(pieces);
            logMessage("明文TR文件分片MD5:{}, 头部分片MD5:{}", trPicesMd5, tr_headPicesMd5);
            // Skipped when the X-Pieces-Md5 header is absent; the pieces md5 is taken from the
            // decoded and parsed content.
            if (!TextUtils.isEmpty(tr_headPicesMd5) && !trPicesMd5.equals(tr_headPicesMd5))
            {
                getLogger().reportTrCheckMd5(task, response, tag, tr_headPicesMd5,
                                                trPicesMd5);
                return;
            }
            // Reached only after every check has passed; the url is persisted last and with true
            // as its final argument, unlike the two extras before it.
            TrFileUtils.saveTrData(task, trFile, contents, pieces);
            task.putExtraAndPersist("download.tr.piece.md5", trPicesMd5, false);
            task.putExtraAndPersist("download.tr.success", true, false);
            task.putExtraAndPersist("download.tr.url", trUrl, true);
            logMessage("TR文件解析成功");
        }
        catch (Throwable e)
        {
            // Only an Error gets the body dumped as UTF-8 text and reported through
            // reportTrCheckError; any other Throwable gets a short message. Both log the stack
            // trace.
            if (e instanceof Error)
            {
                if (!decoded)
                {
                    // Ensures the logged text is the decoded form whether the failure came before
                    // or after decoding.
                    TrFileUtils.xorDecode(contents);
                }
                Charset utf8 = Charset.forName("UTF-8");
                String responseData = new String(contents, utf8); // 转字符
                logMessage("TR文件解析异常:" + e.getMessage());
                logMessage("接口返回内容:" + responseData);
                getLogger().reportTrCheckError(task, response, tag, responseData,
                                                e.getMessage());
            }
            else
            {
                logMessage("tr 下载保存引发异常");
            }
            logMessage(Log.getStackTraceString(e));
        }
    }

    @Override
    public void validateResponse(Response response)
    {
    }

    @Override
    public String getThreadName()
    {
        return "TR线程";
    }

    @Override
    public boolean isCancelled()
    {
        // 如果 tr url是空的，当作请求被取消处理，其实没有请求
        return !noTrUrl;
    }

    @Override
    public void clearLogContext()
    {
        // Only tells the manager this sub task is done; no log context is cleared here.
        manager.onSubTaskDone(this);
    }

    @Override
    public okhttp3.OkHttpClient getClient()
    {
        return manager.getClient();
    }

    @Override
    public Request buildRequest()
    {
        Request.Builder builder = new Request.Builder();
        // No range header, so the whole TR file is requested in one reply.
        Request request = builder.url(trUrl)
                                 .tag(task)
                                 .tag(DownloadLogger.class, getLogger())
                                 .build();
        return request;
    }

    @Override
    public RetryStrategy getRetryPolicy()
    {
        // Built on the first call with 2 as its first argument, against 5 in RangeTask.
        if (retryPolicy == null)
        {
            retryPolicy = new NetworkRetryPolicy(2, 1500, task);
        }
        return retryPolicy;
    }
}
