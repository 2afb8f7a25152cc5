package app.core.util;

import common.log.ErrorLogger;

/**
 * Reports caught errors.
 */
public final class ErrorUtils {

    private ErrorUtils() {
    }

    public static void report(Throwable throwable) {
        ErrorLogger.logError(throwable);
    }
}
