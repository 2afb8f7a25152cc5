package common.log;

import android.util.Log;

import java.util.Arrays;

/**
 * The app's log. A message may be followed by arguments, which are appended; a Throwable, as the
 * first or the last argument, is logged with its stack trace.
 */
public final class AppLogger {

    private static final String TAG = "FastKitty";

    private AppLogger() {
    }

    public static void debug(Object message, Object... args) {
        write(Log.DEBUG, message, args);
    }

    public static void info(Object message, Object... args) {
        write(Log.INFO, message, args);
    }

    public static void log(Object message, Object... args) {
        write(Log.INFO, message, args);
    }

    public static void warn(Object message, Object... args) {
        write(Log.WARN, message, args);
    }

    public static void error(Object message, Object... args) {
        write(Log.ERROR, message, args);
    }

    public static void logError(Throwable throwable) {
        write(Log.ERROR, throwable);
    }

    public static void logException(Throwable throwable) {
        write(Log.ERROR, throwable);
    }

    private static void write(int priority, Object message, Object... args) {
        Throwable throwable = null;
        if (message instanceof Throwable) {
            throwable = (Throwable) message;
        } else if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
        }
        StringBuilder text = new StringBuilder(String.valueOf(message));
        if (args.length > 0) {
            text.append(' ').append(Arrays.toString(args));
        }
        if (throwable != null) {
            text.append('\n').append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, TAG, text.toString());
    }
}
