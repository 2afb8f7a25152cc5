/*
 * Registry of ErrorHandler instances, filled once in a static block, through which a failed
 * download is routed. handle renders the throwable's stack trace a single time and offers it, with
 * the error, to each handler in list order. It stops at the first handler that returns true.
 */
package app.download.retry;

import android.util.Log;

import app.download.head.DownloadTask;
import app.download.error2.FileErrorHandler;
import app.download.error2.MissingFileHandler;
import app.download.error2.NoSpaceErrorHandler;
import app.download.error2.PermissionErrorHandler;
import app.download.retry.ssl.SslHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class RetryHandlers {
    public static ArrayList<ErrorHandler> handlers = new ArrayList<>();

    static {
        // Order matters: SSL, file, permission and space handlers run before the proxy, hijack and
        // DNS handlers, and FileErrorHandler comes last.
        handlers.add(new SslHandler());
        handlers.add(new MissingFileHandler());
        handlers.add(new PermissionErrorHandler());
        handlers.add(new NoSpaceErrorHandler());
        handlers.add(new ProxyHandler());
        handlers.add(new HijackHandler());
        handlers.add(new DnsKidnapHandler());
        handlers.add(new FileErrorHandler());
    }

    // Offers the error to each handler in order; the first one that takes it wins
    public static boolean handle(DownloadTask request, Throwable throwable) {
        if (handlers.isEmpty()) {
            return false;
        }
        // A null request or throwable is reported as unhandled without asking any handler.
        if (throwable == null || request == null) {
            return false;
        }
        String stackTrace = Log.getStackTraceString(throwable);
        Iterator<ErrorHandler> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            ErrorHandler errorHandler = iterator.next();
            if (!errorHandler.handle(request, throwable, stackTrace)) continue;
            return true;
        }
        return false;
    }
}
