/*
 * Stores the logged-in user's id, nick and phone in the "login_user" preferences, tags Bugly crash
 * reports with the user id, and exposes the device id.
 */
package app.prefs2

import android.content.Context
import androidx.core.content.edit
import app.netutil.DeviceInfo
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.user.User
import com.tencent.bugly.Bugly

object LoginUserStore {
    private val prefs = VPNApplication.context
        .getSharedPreferences("login_user", Context.MODE_PRIVATE)

    fun saveUser(user: User) {
        prefs.edit(commit = true) {
            putString("id", user.id)
            putString("nick", user.nick)
            putString("phone", user.phone)
        }
        // Runs after the synchronous commit, so the stored id and the Bugly id match when this
        // returns.
        Bugly.setUserId(VPNApplication.context, user.id)
    }

    /**
     * Yields an empty string when no user has been saved.
     */
    fun getUserId(): String = prefs.getString("id", "")!!

    fun getNick(): String = prefs.getString("nick", "")!!

    fun clearUser() {
        // Removes every key in "login_user", phone included.
        prefs.edit(commit = true) { clear() }
    }

    /**
     * The id of this device (DeviceInfo.getDeviceId()), which keys the per-device cert.
     */
    object DeviceId {
        fun getId(): String = DeviceInfo.getDeviceId()
    }
}
