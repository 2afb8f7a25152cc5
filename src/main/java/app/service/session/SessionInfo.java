package app.service.session;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import app.prefs.ConfigKey;
import app.prefs.PrefsFacade;
import app.util.AppContext;

/**
 * Facts about the running app session: its mode, environment and device.
 */
public class SessionInfo {

    /**
     * 2 for a debuggable build, 1 for a release build.
     */
    public int getMode() {
        ApplicationInfo info = AppContext.getContext().getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 2 : 1;
    }

    public int getEnvType() {
        return getMode();
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The id the statistics know this installation by.
     */
    public Object getEventTracker() {
        return PrefsFacade.get(ConfigKey.APP_UDID);
    }

    public boolean isTrackingEnabled() {
        return true;
    }
}
