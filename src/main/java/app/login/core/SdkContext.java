/*
 * Static holder for the application context and debug flag, filled by init from an Options value
 * built through its Builder. init stores both fields, then initializes Logger, which reads
 * isLogEnabled, and RequestManager's Volley queue. It must therefore run before any ApiRequest is
 * sent or any resource-based Result message is resolved.
 */
package app.login.core;

import android.content.Context;

import androidx.annotation.NonNull;

import app.login.core.request.RequestManager;

public class SdkContext {
    public static Context appContext;
    public static boolean debuggable;

    public static void init(Options options) {
        appContext = options.context;
        debuggable = options.debuggableOption;
        Logger.init(options.sdkName, debuggable);
        RequestManager.init(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }
    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Always false, so Logger's forced verbose mode depends only on Log.isLoggable.
     */
    public static boolean isLogEnabled() {
        return false;
    }
    public static class Options {
        public final Context context;
        public String appId;
        public String sdkName;
        public boolean debuggableOption;
        /**
         * Keeps the application context rather than the one passed in, so the argument must be
         * non-null.
         */
        public Options(Context context) {
            this.context = context.getApplicationContext();
            debuggableOption = false;
        }
        @NonNull
        @Override
        public String toString() {
            return "Options{" +
                    "mAppId='" + appId + '\'' +
                    ", mSdkName='" + sdkName + '\'' +
                    ", mDebuggable=" + debuggableOption +
                    '}';
        }

        public static class Builder {
            public final Options options;
            public Builder(Context context) {
                options = new Options(context);
            }
            public Builder setAppId(String appId) {
                options.appId = appId;
                return this;
            }
            public Builder setSdkName(String sdkName) {
                options.sdkName = sdkName;
                return this;
            }
            public Builder setDebuggable(boolean enabled) {
                options.debuggableOption = enabled;
                return this;
            }
            /**
             * Returns the same Options instance the builder mutates, so setter calls made after
             * build still change it.
             */
            public Options build() {
                return options;
            }
        }
    }
    /**
     * Formats the resource through the application context; before init it returns a fixed
     * fallback text instead.
     */
    public static String getString( int id,Object... formatArgs) {
        if (getAppContext() != null) {
            return getAppContext().getString(id, formatArgs);
        }
        return "Unknown error, and app context not inited";
    }
}
