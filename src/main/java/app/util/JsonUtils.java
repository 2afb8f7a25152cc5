/*
 * Null-tolerant accessors over org.json. Each getter takes a key or index plus an object or array
 * and returns a default (0, false, "", or a new empty JSONObject or JSONArray) when the container
 * is null, the key is absent, or the value cannot be read as the requested type. JSONExceptions
 * from parsing and lookups are logged through AppLogger and not rethrown, so results can be
 * chained without checks.
 */
package app.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.log.AppLogger;

/**
 * json 解析工具
 */
public class JsonUtils {
    public static JSONObject parseJson(String data) {
        // Starts as an empty object, so null, empty or malformed input all give {} rather than
        // null.
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(data)) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
                AppLogger.error(e, "Exception occured when parsing the json:" + data);
            }
        }
        return json;
    }

    public static int getInt(String keyword, JSONObject json) {
        return getIntOrDefault(keyword, json, 0);
    }

    public static JSONArray getJSONArray(String name, JSONObject json) {
        // If the key is present but holds a non-array value, getJSONArray throws and this empty
        // default is returned.
        JSONArray result = new JSONArray();
        if (json == null) {
            return result;
        }
        try {
            if (json.has(name)) {
                result = json.getJSONArray(name);
            }
        } catch (JSONException e) {
            AppLogger.error(e, "");
        }
        return result;
    }

    public static JSONObject getJSONObject(String name, JSONObject json) {
        JSONObject result = new JSONObject();
        if (json == null) {
            return result;
        }
        try {
            if (json.has(name)) {
                result = json.getJSONObject(name);
            }
        } catch (JSONException e) {
            AppLogger.error(e, "");
        }
        return result;
    }

    public static long getLong(String keyword, JSONObject json) {
        return getLongOrDefault(keyword, json, 0);
    }

    public static String getString(String keyword, JSONObject json) {
        return getStringOrDefault(keyword, json, "");
    }

    public static String getStringAt(int index, JSONArray json) {
        String result = "";
        if (json == null || json.length() == 0) {
            return result;
        }
        try {
            // An index past the end throws JSONException and yields ""; the check above only
            // covers null and empty arrays.
            result = json.getString(index);
        } catch (JSONException e) {
            AppLogger.error(e, "");
        }
        return result;
    }

    public static boolean getBoolean(String keyword, JSONObject json) {
        return getBooleanOrDefault(keyword, json, false);
    }

    public static boolean getBooleanOrDefault(String keyword, JSONObject json, boolean def) {
        boolean result = def;
        if (json == null) return result;
        try {
            Object obj = json.opt(keyword);
            if (obj != null) {
                // A JSON boolean is used as is. Any other value is read with getInt and counts as
                // true only when it equals 1: 1 gives true, 0 or 2 give false, and a value getInt
                // cannot convert leaves def.
                if (obj instanceof Boolean) {
                    result = (Boolean) obj;
                } else {
                    result = json.getInt(keyword) == 1;
                }
            }
        } catch (JSONException e) {
            AppLogger.error(e, "");
        }
        return result;
    }

    public static int getIntOrDefault(String keyword, JSONObject json, int def) {
        int result = def;
        if (json == null) return result;
        try {
            // A key holding JSON null is present but fails getInt, so def is returned.
            if (json.has(keyword)) {
                result = json.getInt(keyword);
            }
        } catch (JSONException e) {
            AppLogger.error(e, "");
        }
        return result;
    }

    public static long getLongOrDefault(String keyword, JSONObject json, long def) {
        long result = def;
        if (json == null) return result;
        try {
            if (json.has(keyword)) {
                result = json.getLong(keyword);
            }
        } catch (JSONException e) {
            AppLogger.error(e, "");
        }
        return result;
    }

    public static String getStringOrDefault(String keyword, JSONObject json, String def) {
        String result = def;
        if (json == null) return result;
        try {
            if (json.has(keyword)) {
                // The value is trimmed, so "  abc " comes back as "abc"; the default is returned
                // untrimmed.
                result = json.getString(keyword).trim();
            }
        } catch (JSONException e) {
            AppLogger.error(e, "");
        }
        return result;
    }

    public static void putValue(String key, Object value, JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // A JSONException from put, such as for a non-finite number, is logged and the object
            // is left as it was.
            json.put(key, value);
        } catch (JSONException e) {
            AppLogger.error(e, "");
        }
    }

    public static JSONObject getJSONObjectAt(int index, JSONArray json) {
        JSONObject result = new JSONObject();
        if (json == null || json.length() == 0) return result;
        try {
            // An out-of-range index or a non-object element yields an empty JSONObject.
            result = json.getJSONObject(index);
        } catch (JSONException e) {
            AppLogger.error(e, "");
        }
        return result;
    }
}
