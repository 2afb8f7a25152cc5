/*
 * Static logging helper that writes through android.util.Log under one tag, prefixing each message
 * with the thread id and the caller's simple class and method name. init must run first, because
 * it sets the tag and the level and loggable flags that the conditional methods test.
 */
package app.login.core;

import android.util.Log;

import java.util.Locale;

public class Logger {
    public static String tag;
    public static int level;
    public static boolean loggable;

    /**
     * Chooses VERBOSE (2) when Log.isLoggable or SdkContext.isLogEnabled forces logging, DEBUG (3)
     * for a debug build, and INFO (4) otherwise. The level <= Log.DEBUG checks therefore pass only
     * in the first two cases.
     */
    public static void init(String tag, boolean isDebug) {
        Logger.tag = tag;
        loggable = Log.isLoggable(tag, Log.VERBOSE) || SdkContext.isLogEnabled();
        if (loggable) {
            level = Log.VERBOSE;
        } else if (isDebug) {
            level = Log.DEBUG;
        } else {
            level = Log.INFO;
        }
    }

    public static void info(String msg, Object... args) {
        Log.i(tag, formatMessage(msg, args));
    }


    public static void infoIfEnabled(String msg, Object... args) {
        if (level <= Log.DEBUG) {
            Log.i(tag, formatMessage(msg, args));
        }
    }

    public static void error(String msg, Object... args) {
        Log.e(tag, formatMessage(msg, args));
    }

    /**
     * Tests only loggable, so a debug build without forced logging prints nothing here.
     */
    public static void wtfIfDebug(String msg, Object... args) {
        if (loggable) {
            Log.wtf(tag, formatMessage(msg, args));
        }
    }

    public static void wtf(String msg, Object... args) {
        Log.wtf(tag, formatMessage(msg, args));
    }

    public static void wtfObjectIfDebug(Object obj) {
        if (loggable) {
            String content = "null";
            if (obj != null) {
                content = obj.toString();
            }
            Log.wtf(tag, formatMessage("%s", content));
        }
    }

    public static void wtfObject(Object obj) {
        if (level <= Log.DEBUG) {
            String content = "null";
            if (obj != null) {
                content = obj.toString();
            }
            Log.wtf(tag, formatMessage("%s", content));
        }
    }

    public static String formatMessage(String msg, Object... args) {
        // A call with no extra arguments passes an empty array, not null, so the message is still
        // formatted and a literal percent sign in msg must be written as %%.
        if (args != null) {
            msg = String.format(Locale.US, msg, args);
        }
        StackTraceElement[] stacks = new Throwable().fillInStackTrace().getStackTrace();
        String caller = "<unknown>";
        // Frame 0 is formatMessage and frame 1 is the public logging method, so the first frame
        // examined, index 2, is its caller. A class name a.b.Outer$Inner is cut to Inner, which
        // gives a line such as [12] Inner.run: msg.
        for (int i = 2; i < stacks.length; i++) {
            if (!stacks[i].getClass().equals(Logger.class)) {
                String className = stacks[i].getClassName();
                className = className.substring(className.lastIndexOf('.') + 1);
                className = className.substring(className.lastIndexOf('$') + 1);
                caller = className + "." + stacks[i].getMethodName();
                break;
            }
        }

        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread()
                .getId(), caller, msg);
    }
}
