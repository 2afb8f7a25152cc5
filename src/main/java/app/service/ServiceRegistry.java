package app.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.core.stats.StatsTracker;
import app.netutil.AppEnvInfo;
import app.service.session.SessionInfo;
import app.util.AppContext;

/**
 * One place where the engine finds the app's session, names, version and statistics tracker.
 */
public final class ServiceRegistry {

    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private final SessionInfo sessionInfo = new SessionInfo();
    private final StatsTracker eventTracker = new StatsTracker();
    private final AppNameProvider appNameProvider = new AppNameProvider();
    private final NameProvider nameProvider = new NameProvider();
    private final AppInfo appInfo = new AppInfo();

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public StatsTracker getEventTracker() {
        return eventTracker;
    }

    public AppNameProvider getAppNameProvider() {
        return appNameProvider;
    }

    public NameProvider getNameProvider() {
        return nameProvider;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * The app's label, used as its folder name on external storage.
     */
    public static class AppNameProvider {
        public String getName() {
            Context context = AppContext.getContext();
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = info.loadLabel(context.getPackageManager());
            return label != null && label.length() > 0 ? label.toString() : context.getPackageName();
        }
    }

    /**
     * The user agent sent with download requests.
     */
    public static class NameProvider {
        public String getUserAgent() {
            return AppEnvInfo.INSTANCE.getUserAgent();
        }
    }

    /**
     * This app's installed version.
     */
    public static class AppInfo {
        public int getVersionCode() {
            Context context = AppContext.getContext();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }
    }
}
