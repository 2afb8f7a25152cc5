// Stand-in for an in-house statistics SDK that no registry serves: it only notes that it was
// started.
package lib.stats.sdk.core.launcher;

import android.app.Application;

public final class StatisticsSdk {
    private static Application application;

    private StatisticsSdk() {
    }

    public static void init(Application app) {
        application = app;
    }
}
