package app.download.interceptor;

import app.download.DownloadTask;
import app.download.error.ServerException;
import app.download.head.HeadDownloadTask;
import app.download.log.DownloadLogger;
import app.download2.HttpStatusHandler;

import java.io.IOException;

import k.b0;
import k.d0;
import k.w;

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
public class ResponseCodeInterceptor implements w {
    @Override
    public d0 a(w.a chain) throws IOException {
        b0 request = chain.request();
        DownloadLogger logger = request.a(DownloadLogger.class);
        DownloadTask task = (DownloadTask) request.h();
        HeadDownloadTask head = request.a(HeadDownloadTask.class);
        d0 response;
        // I/O failures are logged with the chain details and rethrown unchanged, so callers see
        // the original exception.
        try{
            d0.a builder = chain.a(request).t();
            logger.logSocketInfo(chain, builder);
            response = builder.a();
        }catch (IOException e){
            logger.logProtocolError(chain, e);
            throw e;
        }

        if (!response.o()) {
            logger.logResponseCode(task, chain, response);
        }

        // Only 404 throws here. For 412, anything from 500 up, 407, and 301/302, the work is
        // delegated to HttpStatusHandler, and the response is still returned unless that handler
        // throws. Only 412 and 500+ go through reportHttpError.
        int responseCode = response.j();
        if(responseCode==412){
            logger.reportHttpError(task, response, request, null);
            HttpStatusHandler.handlePreconditionFailed(task,logger);
        }else if(responseCode>=500){
            logger.reportHttpError(task, response, request, null);
            HttpStatusHandler.handleServerError(responseCode, task);
        }else if(responseCode==404) {
            // The response headers are recorded before throwing ServerException, with request.i()
            // as its message.
            DownloadLogger.reportResponseHeaders(task, response);
            throw new ServerException(request.i().toString());
        }else if(responseCode==407){
            HttpStatusHandler.handleProxyAuth(response,task);
        } else if (responseCode == 302 || responseCode == 301) {
            HttpStatusHandler.handleRedirect(task,responseCode,head);
        }

        return response;
    }
}
