/*
 * Value filter for the unique-id setting that, until a flag records success, tries to replace the
 * value with DeviceInfoUtils.getDeviceId.
 */
package app.prefs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import app.util.AppContext;
import app.util.DeviceInfoUtils;

public final class BestUniqueIdFilter implements ValueFilter {
    @Override
    public Object onGetValue(Object ret) {
        boolean best = PrefsFacade.get(ConfigKey.IS_BEST_UNIQUEID);
        if (!best) {
            // Below API 23 the flag is set without changing the value. From API 23 on, the flag
            // stays false until READ_PHONE_STATE is granted, so the permission check repeats on
            // every read.
            if (Build.VERSION.SDK_INT >= 23) {
                Context ctx = AppContext.getContext();
                String permission = "android.permission.READ_PHONE_STATE";
                int res = ctx.checkPermission(
                        permission,
                        Process.myPid(), Process.myUid());
                boolean readPhonePermGranted = res == PackageManager.PERMISSION_GRANTED;
                if (readPhonePermGranted) {
                    ret = DeviceInfoUtils.getDeviceId();
                    // The id is written with putLegacy under UNIQUEID's type and key in the
                    // default preferences, so later reads of that item find it.
                    PrefsFacade.putLegacy(ConfigKey.UNIQUEID.valueType, ConfigKey.UNIQUEID.key, ret);
                    PrefsFacade.set(ConfigKey.IS_BEST_UNIQUEID, true);
                }
            } else {
                PrefsFacade.set(ConfigKey.IS_BEST_UNIQUEID, true);
            }
        }
        return ret;
    }
}
