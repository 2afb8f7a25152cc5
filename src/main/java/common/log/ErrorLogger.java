package common.log;

/**
 * Logs caught errors through the app's log.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Throwable throwable) {
        AppLogger.error(throwable);
    }

    public static void logError(Throwable throwable) {
        AppLogger.error(throwable);
    }

    public static void logWarning(Throwable throwable) {
        AppLogger.warn(throwable);
    }
}
