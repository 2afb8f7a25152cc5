package app.prefs2

import android.content.Context
import androidx.core.content.edit
import g.a.a.d.f_2

object AuthStore {
    private var token: String? = null

    fun saveToken(value: String) {
        token = value
        val sp = f_2.b().getSharedPreferences("config", Context.MODE_PRIVATE)
        sp.edit { putString("Authorization", value) }
    }

    fun getToken(): String? {
        // The in-memory copy wins; with nothing stored the result is an empty string, not null.
        token?.let { return it }
        val sp = f_2.b().getSharedPreferences("config", Context.MODE_PRIVATE)
        return sp.getString("Authorization", "")
    }
}
