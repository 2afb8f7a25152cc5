package app.download.interceptor;

import app.download.DownloadTask;
import app.download.error.ServerException;
import app.download.head.HeadDownloadTask;
import app.download.log.DownloadLogger;
import app.download2.HttpErrorHandler;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 对http response code的处理，包括如下几种错误码
 * 1.412
 * 2.>=500
 * 3.404 抛出异常
 * 4.407
 * 5.302 301 重定向
 *
 * 对网络协议的错误进行打印
 */
public class ResponseCodeInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        DownloadLogger logger = request.tag(DownloadLogger.class);
        DownloadTask task = (DownloadTask) request.tag();
        HeadDownloadTask head = request.tag(HeadDownloadTask.class);
        Response response;
        // I/O failures are logged with the chain details and rethrown unchanged, so callers see
        // the original exception.
        try{
            Response.Builder builder = chain.proceed(request).newBuilder();
            logger.logSocketInfo(chain, builder);
            response = builder.build();
        }catch (IOException e){
            logger.logProtocolError(chain, e);
            throw e;
        }

        if (!response.isSuccessful()) {
            logger.logResponseCode(task, chain, response);
        }

        // Only 404 throws here. For 412, anything from 500 up, 407, and 301/302, the work is
        // delegated to HttpErrorHandler, and the response is still returned unless that handler
        // throws. Only 412 and 500+ go through reportHttpError.
        int responseCode = response.code();
        if(responseCode==412){
            logger.reportHttpError(task, response, request, null);
            HttpErrorHandler.handle412(task,logger);
        }else if(responseCode>=500){
            logger.reportHttpError(task, response, request, null);
            HttpErrorHandler.handleHttpCode(responseCode, task);
        }else if(responseCode==404) {
            // The response headers are recorded before throwing ServerException, with request.url()
            // as its message.
            DownloadLogger.reportResponseHeaders(task, response);
            response.close();
            throw new ServerException(request.url().toString());
        }else if(responseCode==407){
            HttpErrorHandler.handleErrCode(response,task);
        } else if (responseCode == 302 || responseCode == 301) {
            HttpErrorHandler.handleHostError(task,responseCode,head);
        }

        return response;
    }
}
