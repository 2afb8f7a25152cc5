/*
 * Stores PrefItem values in SharedPreferences obtained through PrefsCache. Items that are
 * FileNamed with a non-empty name use their own file; all others use the default preferences. get
 * tries the named file first, migrating the value from the default preferences or seeding the
 * item's default when the key is absent, then falls back to the default preferences. It finally
 * passes the result through the item's ValueFilter, if the item has one. Every read and write goes
 * through readPref and writePref, which switch on ValueType and store Array lists as a single
 * joined string.
 */
package app.prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrefStore implements PrefStoreApi {

    /**
     * Holds the Application context whenever one can be found, so cached preference lookups are
     * not tied to a shorter-lived context.
     */
    public Context appContext;

    public PrefStore(Context ctx) {
        if (ctx instanceof Application) {
            appContext = ctx;
        } else if (ctx.getApplicationContext() != null) {
            appContext = ctx.getApplicationContext();
        } else {
            appContext = ctx;
        }
    }

    /**
     * Lazily creates one shared store; only the first caller's context is used, and later contexts
     * are ignored.
     */
    public static PrefStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new PrefStore(ctx);
        }
        return instance;
    }

    @Override
    public void set(PrefItem item, Object value) {
        setValue(item, value, false);
    }

    /**
     * sync true writes with commit, which blocks until the write finishes, while false uses apply;
     * set always passes false.
     */
    public final void setValue(PrefItem item, Object value, boolean sync) {
        String fileOfPref = null;
        if (item instanceof FileNamed) {
            fileOfPref = ((FileNamed) item).getFileName();
        }
        // Items without a file name, or with an empty one, go to the default preferences.
        if (!TextUtils.isEmpty(fileOfPref)) {
            SharedPreferences pref = getPrefs(fileOfPref);
            writePref(pref, item.getValueType(), item.getKey(), value, sync);
        } else {
            SharedPreferences pref = getDefaultPrefs();
            writePref(pref, item.getValueType(), item.getKey(), value, sync);
        }

    }

    public final SharedPreferences getDefaultPrefs() {
        return getPrefs(null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public  <T> T get(PrefItem item) {
        T result = null;
        String fileOfPref = null;
        if (item instanceof FileNamed) {
            fileOfPref = ((FileNamed) item).getFileName();
        }
        if (!TextUtils.isEmpty(fileOfPref)) {
            SharedPreferences filePref = getPrefs(fileOfPref);
            // 文件中没有该键时，先从默认配置迁移，否则写入默认值
            if (!filePref.contains(item.getKey())) {
                SharedPreferences defaultPref = getDefaultPrefs();
                if (defaultPref.contains(item.getKey())) {
                    // Reading with a null default and then writing moves the value from the
                    // default preferences into the item's file, so later reads find it there.
                    result = (T) readPref(defaultPref, item.getValueType(), item.getKey(), null);
                    putValue(filePref, item.getValueType(), item.getKey(), result);
                }
                if (result == null) {
                    Object tempValue = item.getDefaultValue();
                    // Defaults such as 0, "" or false are not stored, so the lookup carries on and
                    // ends with the typed zero from readPref.
                    if (hasValue(tempValue)) {
                        putValue(filePref, item.getValueType(), item.getKey(), tempValue);
                        result = (T) tempValue;
                    }
                }
            }
            if (result == null) {
                result = (T) readPref(filePref, item.getValueType(), item.getKey(), null);
            }
        }

        // Reached for items without a file, and when the file path produced null, for instance an
        // Array item with nothing stored.
        if (result == null) {
            SharedPreferences defaultPref = getDefaultPrefs();
            if (!defaultPref.contains(item.getKey())) {
                Object tempValue = item.getDefaultValue();
                if (hasValue(tempValue)) {
                    putValue(defaultPref, item.getValueType(), item.getKey(), tempValue);
                    result = (T) tempValue;
                }
            }

            if (result == null) {
                result = (T) readPref(defaultPref, item.getValueType(), item.getKey(), null);
            }
        }

        // The filter sees the final value, defaults included, and may replace it.
        if (item instanceof ValueFilter) {
            Object tempResult = ((ValueFilter) item).onGetValue(result);
            result = (T) tempResult;
        }

        return result;
    }

    /**
     * Decides whether a default is worth storing. null, "", 0, an empty list and false count as no
     * value, and a Number is judged by intValue, so 0.5f also counts as none.
     */
    public final boolean hasValue(Object valueObj) {
        if (valueObj == null) {
            return false;
        }

        if (valueObj instanceof String) {
            return !TextUtils.isEmpty((String) valueObj);
        }

        if (valueObj instanceof Number) {
            return ((Number) valueObj).intValue() != 0;
        }

        if (valueObj instanceof List<?>) {
            return !((List<?>) valueObj).isEmpty();
        }

        if (valueObj instanceof Boolean) {
            return (Boolean) valueObj;
        }

        return true;
    }

    @Override
    @Deprecated
    public  void putLegacy(ValueType type, String key, Object v) {
        SharedPreferences defaultPref = getDefaultPrefs();
        writePref(defaultPref, type, key, v, false);
    }


    public final void putValue(SharedPreferences pref, ValueType type, String key, Object v) {
        writePref(pref, type, key, v, false);
    }

    /**
     * Reads from the default preferences only.
     */
    public Object getValue(ValueType type, String key, Object defaultV) {
        SharedPreferences pref = getDefaultPrefs();
        Object result = readPref(pref, type, key, defaultV);
        return result;
    }

    /**
     * v must be the boxed type that matches type; a null Long, Integer, Float or Boolean fails
     * when it is unboxed.
     */
    public final void writePref(SharedPreferences pref, ValueType type, String key, Object v, boolean sync) {
        switch (type) {
            case String:
                if (sync) {
                    pref.edit().putString(key, (String) v).commit();
                } else {
                    pref.edit().putString(key, (String) v).apply();
                }
                break;
            case Long:
                if (sync) {
                    pref.edit().putLong(key, (Long) v).commit();
                } else {
                    pref.edit().putLong(key, (Long) v).apply();
                }
                break;
            case Integer:
                if (sync) {
                    pref.edit().putInt(key, (Integer) v).commit();
                } else {
                    pref.edit().putInt(key, (Integer) v).apply();
                }
                break;
            case Float:
                if (sync) {
                    pref.edit().putFloat(key, (Float) v).commit();
                } else {
                    pref.edit().putFloat(key, (Float) v).apply();
                }
                break;
            case Boolean:
                if (sync) {
                    pref.edit().putBoolean(key, (Boolean) v).commit();
                } else {
                    pref.edit().putBoolean(key, (Boolean) v).apply();
                }
                break;
            case Array:
                // Elements are joined with a separator line, so ["a", "b"] is stored as
                // "a\n-------\nb".
                ArrayList<String> tempList = (ArrayList<String>) v;
                StringBuilder stringBuilder2 = new StringBuilder();
                int countS = tempList.size();
                for (String s : tempList) {
                    stringBuilder2.append(s);
                    if (tempList.indexOf(s) != countS -1) {
                        stringBuilder2.append("\n-------\n");
                    }
                }
                if (sync) {
                    pref.edit().putString(key, stringBuilder2.toString()).commit();
                } else {
                    pref.edit().putString(key, stringBuilder2.toString()).apply();
                }
                break;
        }
    }

    public final Object readPref(SharedPreferences pref, ValueType type, String key, Object defaultV) {
        // A missing key returns defaultV when one is given, otherwise a typed zero. Array has no
        // case here, so it falls through to the read below, which yields null.
        if (!pref.contains(key)) {
            if (defaultV != null) {
                return defaultV;
            }

            switch (type) {
                case String:
                    return (String) "";
                case Long:
                    return (Long) 0L;
                case Integer:
                    return (Integer) 0;
                case Float:
                    return (Float) 0.0f;
                case Boolean:
                    return (Boolean) false;
            }
        }

        Object result = null;

        switch (type) {
            case String:
                result = pref.getString(key, null);
                break;
            case Long:
                result = (Long) pref.getLong(key, 0L);
                break;
            case Integer:
                result = (Integer) pref.getInt(key, 0);
                break;
            case Float:
                result = (Float) pref.getFloat(key, 0.0f);
                break;
            case Boolean:
                result = (Boolean) pref.getBoolean(key, false);
                break;
            case Array:
                String tempStr = pref.getString(key, null);
                if (!TextUtils.isEmpty(tempStr)) {
                    // Splits on the same separator that writePref used; an empty list is stored as
                    // "" and therefore reads back as null.
                    String[] items = tempStr.split("\n-------\n");
                    ArrayList<String> temp = new ArrayList<>(Arrays.asList(items));
                    result = temp;
                }
                break;
        }
        return result;
    }

    /**
     * A null name selects the default preferences.
     */
    public final SharedPreferences getPrefs(String prefFile) {
        return PrefsCache.getPrefs(appContext, prefFile);
    }

    /**
     * Set once by getInstance and returned to every later caller.
     */
    public static volatile PrefStore instance;
}
