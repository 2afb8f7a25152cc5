/*
 * Keeps, per game ID, the last chosen area ID and a timestamp in private preferences, stored as
 * one "areaId|timestamp" string.
 */
package app.netutil

import android.app.Application
import androidx.core.content.edit
import com.velnelin.fastkitty.VPNApplication

object AccelerateStore {
    @JvmStatic val instance get() = this

    private val prefs = VPNApplication.context.getSharedPreferences("fastkitty_accelerate", Application.MODE_PRIVATE)

    fun saveArea(gameId: String, areaId: String, timestamp: Long) {
        prefs.edit { putString(gameId, "$areaId|$timestamp") }
    }

    fun getArea(gameId: String): String? {
        // Returns an empty string, not null, for an unknown game; callers must split on "|"
        // themselves.
        return prefs.getString(gameId, "")
    }
}
