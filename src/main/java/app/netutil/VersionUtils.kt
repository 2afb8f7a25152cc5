/*
 * Decides whether a remote version string is newer than the installed one, comparing dot-separated
 * numeric segments.
 */
package app.netutil

import android.text.TextUtils

object VersionUtils {
    @JvmStatic val instance get() = this
    fun isNewerVersion(intallVersion: String, newVersion: String, updateEnabled: Boolean): Boolean {
        try {
            if (!TextUtils.isEmpty(intallVersion) && !TextUtils.isEmpty(newVersion) && !intallVersion.equals(newVersion) && updateEnabled) {
                // Underscores count as dots, so "1_2_10" compares as 1.2.10.
                val oldVname = if (intallVersion.indexOf("_") != -1) intallVersion.replace("_", ".") else intallVersion
                val newVname = if (newVersion.indexOf("_") != -1) newVersion.replace("_", ".") else newVersion
                val old = oldVname.split(".")
                val new = newVname.split(".")
                for (i in 0 until kotlin.math.min(old.size, new.size)) {
                    val oldVersion = if ("" == old[i]) 0 else old[i].toInt()
                    val newNersion = if ("" == new[i]) 0 else new[i].toInt()
                    // The first differing segment decides numerically, and an empty segment counts
                    // as 0. For example, 1.2.10 against 1.2.9 stops at 10 > 9 and returns false.
                    if (oldVersion < newNersion) return true else if (oldVersion > newNersion) return false
                }
                // When the shared segments are equal, the version with more segments is newer, so
                // 1.2 against 1.2.1 returns true.
                return old.size < new.size
            } else {
                return false
            }
        } catch (e: Exception) {
        }
        // A non-numeric segment makes toInt throw, and the caught exception ends here as false.
        return false
    }
}
