/*
 * Keeps message bookkeeping values (cid, nids, login read info and last time) in the
 * "message_info" preferences, with getters defaulting to an empty string or 0.
 */
package app.prefs2

import android.content.Context
import androidx.core.content.edit
import com.velnelin.fastkitty.VPNApplication

object MessageStore {
    private val prefs = VPNApplication.context
        .getSharedPreferences("message_info", Context.MODE_PRIVATE)

    fun getCid(): String = prefs.getString("cid", "")!!

    /**
     * Returns 0 until setLastTime has stored a value.
     */
    fun getLastTime(): Int = prefs.getInt("last_time", 0)

    fun getLoginReadInfo(): String = prefs.getString("login_read_info", "")!!

    fun getNids(): String = prefs.getString("nids", "")!!

    fun setCid(value: String) {
        // commit = true blocks the caller until the write reaches disk; every setter here does the
        // same.
        prefs.edit(commit = true) { putString("cid", value) }
    }

    fun setLoginReadInfo(value: String) {
        prefs.edit(commit = true) { putString("login_read_info", value) }
    }

    fun setNids(value: String) {
        prefs.edit(commit = true) { putString("nids", value) }
    }

    fun setLastTime(value: Int) {
        prefs.edit(commit = true) { putInt("last_time", value) }
    }
}
