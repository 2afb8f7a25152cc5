/*
 * Caches SharedPreferences instances by file name, so repeated lookups reuse one object per file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class PrefsCache {
    public static SharedPreferences getPrefs(Context context, String prefFile) {
        // Null and empty names share the same cache key and both resolve to the default shared
        // preferences.
        if (prefFile == null) {
            prefFile = "";
        }

        SharedPreferences pref = cache.get(prefFile);
        if (pref == null) {
            if (TextUtils.isEmpty(prefFile)) {
                pref = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                pref = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
            }
            // If two threads race, putIfAbsent keeps the first instance stored, and the losing
            // thread returns that one instead of its own.
            SharedPreferences oldPref = cache.putIfAbsent(prefFile, pref);
            if (oldPref != null) {
                pref = oldPref;
            }
        }
        return pref;
    }

    public static ConcurrentHashMap<String, SharedPreferences> cache = new ConcurrentHashMap<String, SharedPreferences>();

}
