/*
 * Holds the application context and the debug flag handed to LoginNonPassword.init, with setters
 * that return this for chaining. Until they are set, the context is null and debuggable is false.
 */
package cn.m4399.login.union.api;

import android.content.Context;

/**
 * The options for initializing the login sdk.
 * <p/>
 */
public final class Options {

    public Context mAppContext;
    public boolean mDebuggable;

    public Options appContext(Context context) {
        this.mAppContext = context;
        return this;
    }

    public Options debuggable(boolean debug) {
        this.mDebuggable = debug;
        return this;
    }

    public Context appContext() {
        return mAppContext;
    }

    public boolean debuggable() {
        return mDebuggable;
    }
}
