/*
 * Persists two independent flags in their own private preferences: whether the download red dot
 * shows, and an integer upgrade marker. Until set, they read as false and 0.
 */
package app.netutil

import android.app.Application
import androidx.core.content.edit
import com.velnelin.fastkitty.VPNApplication

object DownloadRedDot {
    @JvmStatic val instance get() = this
    private val prefs =
        VPNApplication.context.getSharedPreferences(
            "fastkitty_download_red_dot",
            Application.MODE_PRIVATE
        )

    fun setRedDotVisible(visible: Boolean) {
        prefs.edit { putBoolean("red_dot", visible) }
    }

    fun isRedDotVisible(): Boolean {
        return prefs.getBoolean("red_dot", false)
    }

    /**
     * Returns 0 when no upgrade value has been stored yet.
     */
    fun getUpgradeFlag(): Int {
        return prefs.getInt("upgrade", 0)
    }

    fun setUpgradeFlag(upgrade: Int) {
        prefs.edit { putInt("upgrade", upgrade) }
    }
}
