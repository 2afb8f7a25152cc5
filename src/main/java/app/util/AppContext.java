package app.util;

import android.app.Application;
import android.content.Context;

import com.velnelin.fastkitty.VPNApplication;

/**
 * The application, for code outside the app's own packages.
 */
public final class AppContext {

    private AppContext() {
    }

    public static Application get() {
        return VPNApplication.instance;
    }

    public static Application getApplication() {
        return VPNApplication.instance;
    }

    public static Context getContext() {
        return VPNApplication.context;
    }
}
