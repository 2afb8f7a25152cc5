/*
 * Holds the authorization token in memory and in the "config" preferences under "Authorization";
 * getToken prefers the cached value, otherwise reads storage, yielding an empty string when
 * nothing was saved.
 */
package app.prefs2

import android.content.Context
import androidx.core.content.edit
import de.blinkt.openvpn.core.ICSOpenVPNApplication

object AuthStore {
    private var token: String? = null

    fun saveToken(value: String) {
        token = value
        val sp = ICSOpenVPNApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
        sp.edit { putString("Authorization", value) }
    }

    fun getToken(): String? {
        token?.let { return it }
        val sp = ICSOpenVPNApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
        return sp.getString("Authorization", "")
    }
}
