/*
 * Small string helpers for shortening names and for converting between integer lists,
 * comma-separated text and maps.
 */
package app.netutil

import android.text.TextUtils
import java.util.ArrayList
import java.util.HashMap

object StringUtils {
    fun ellipsize(name: String, maxLength: Int = 8): String {
        var name = name
        if (TextUtils.isEmpty(name)) return ""
        if (name.length > maxLength) {
            // With the default of 8, "abcdefghij" becomes "abcdefgh...", so the result can exceed
            // maxLength by the three dots.
            name = "${name.substring(0, maxLength)}..."
        }
        return name
    }

    fun joinIntegers(listFrom: ArrayList<Int>): String {
        var join = ""
        for (i in listFrom.indices) {
            join += "" + listFrom[i] + ","
        }
        // Drops the trailing comma, so [1, 2, 3] gives "1,2,3" and an empty list gives "".
        if (join.isNotEmpty()) {
            if (join.substring(join.length - 1) == ",") {
                join = join.substring(0, join.length - 1)
            }
        }
        return join
    }

    fun splitToMap(splitStr: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        if (splitStr.isEmpty()) {
            return map
        }
        val items = splitStr.split(",")
        for (item in items) {
            // Each piece maps to itself, so duplicates collapse and "a,,b" also stores an
            // empty-string key.
            map[item] = item
        }
        return map
    }
}
