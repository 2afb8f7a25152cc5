/*
 * True only for a non-null activity that has not started finishing.
 */
package app.login.core;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
