/*
 * Describes one plugin-deletion rule: the stored plugin version to remove and whether to also
 * cancel TRShare download tasks, read from JSON by parse.
 */
package app.download.grayscale

import app.util.JsonUtils
import org.json.JSONObject

data class PluginConfig(
    val version: Int = 0,
    val deleteTask: Boolean = false//是否删除下载任务
) {

    companion object Factory {
        fun parse(json: JSONObject): PluginConfig {
            return PluginConfig(
                version = JsonUtils.getInt("version", json),
                deleteTask = JsonUtils.getBoolean("file_del", json)
            )
        }
    }

}
