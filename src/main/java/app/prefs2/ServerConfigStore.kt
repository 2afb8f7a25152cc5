/*
 * Mirrors a server config JSON object into the "server_config" preferences, replacing whatever was
 * stored before, and offers getters for known keys. Only primitive values are kept, all stored as
 * strings; nested objects, arrays and JSON null are dropped. Numeric getters parse the stored text
 * and fall back to a default when the key is absent.
 */
package app.prefs2

import android.content.Context
import androidx.core.content.edit
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.velnelin.fastkitty.VPNApplication

object ServerConfigStore {
    private val prefs = VPNApplication.context
        .getSharedPreferences("server_config", Context.MODE_PRIVATE)

    fun saveConfig(config: JsonObject) {
        // Clearing first keeps keys that are missing from the new config from lingering; an empty
        // config leaves the store empty.
        prefs.edit(commit = true) { clear() }
        if (config.keySet().isEmpty()) {
            return
        }
        prefs.edit(commit = true) {
            config.keySet().forEach { key ->
                val value = config.get(key)
                if (value is JsonPrimitive) {
                    // asString renders numbers and booleans as text, so 200 is stored as "200" and
                    // true as "true".
                    putString(key, value.asString)
                }
            }
        }
    }

    fun getString(key: String, default: String = ""): String {
        return prefs.getString(key, default)!!
    }

    fun getAccelerateHelpUrl(): String = getString("accelerate_help_url")

    fun getAppBriefIntroduction(): String = getString("app_brief_introduction")

    fun getNetworkHelpUrl(): String = getString("common_network_help_url")

    fun getDualChannelHelpUrl(): String = getString("dual-channel_accelerate_help_url")

    /**
     * An absent or empty value gives a one-element list holding "", not an empty list.
     */
    fun getFilterBrowsers(): List<String> = getString("filter_browser").split(",")

    fun getFilterIps(): List<String> = getString("filter_ip").split(",")

    /**
     * toInt throws NumberFormatException if the stored text is not an integer, for example
     * "200.5".
     */
    fun getNetworkCheckDelayMax(): Int = getString("network_check_delay_max", "200").toInt()

    fun getNetworkLogUploadPeriod(): Int =
        getString("network_log_upload_period", "60").toInt()

    fun getNormalQuestionUrl(): String = getString("normal_question_url")

    fun getPrivacyProtocolUrl(): String = getString("privacy_protocol_url")

    fun getProtocolDefaultStatus(): String = getString("protocol_default_status")

    fun getUserProtocolUrl(): String = getString("user_protocol_url")
}
