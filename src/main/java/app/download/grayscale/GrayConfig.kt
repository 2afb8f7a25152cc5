/*
 * Holds one grayscale rule for a package: a time window, an engine type code and a preview flag,
 * built from a server JSON object by parse.
 */
package app.download.grayscale

import app.download.HttpClientType
import app.util.JsonUtils
import org.json.JSONObject

data class GrayConfig(
    val packageName: String,
    val beginTime: Long,
    val endTime: Long,
    val type: Int,
    val preview: Boolean//是否是预览状态
) {

    override fun toString(): String {
        return "GTConfig(pkg=$packageName, begin=$beginTime, end=$endTime, type=$type, preview=$preview)"
    }

    companion object Factory {
        /**
         * A missing "packag" key gives an empty package name, and a missing "type" falls back to
         * the TRShare type code. The begin, end and preview values go through JsonUtils.
         */
        fun parse(json: JSONObject): GrayConfig {
            return GrayConfig(
                packageName = json.optString("packag", ""),
                type = json.optInt("type", HttpClientType.TRShare.type),
                beginTime = JsonUtils.getLong("begin", json),
                endTime = JsonUtils.getLong("end", json),
                preview = JsonUtils.getBoolean("preview", json)
            )
        }
    }
}
