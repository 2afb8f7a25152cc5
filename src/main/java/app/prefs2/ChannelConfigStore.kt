/*
 * Persists a channel config's differ, frequency and ping integers in the "channel_config"
 * preferences and reads them back, falling back to 20, 60 and 50 respectively when unsaved.
 */
package app.prefs2

import android.content.Context
import androidx.core.content.edit
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.serverconfig.ChannelConfigBean

object ChannelConfigStore {
    private val prefs = VPNApplication.context
        .getSharedPreferences("channel_config", Context.MODE_PRIVATE)

    fun saveConfig(config: ChannelConfigBean) {
        // commit = true writes synchronously, so all three values are on disk when this returns.
        prefs.edit(commit = true) {
            putInt("differ", config.differ)
            putInt("frequency", config.frequency)
            putInt("ping", config.ping)
        }
    }

    fun getFrequency(): Int = prefs.getInt("frequency", 60)

    fun getPing(): Int = prefs.getInt("ping", 50)

    fun getDiffer(): Int = prefs.getInt("differ", 20)
}
