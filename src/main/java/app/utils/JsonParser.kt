package app.utils

import com.google.gson.Gson

/**
 * JSON 解析器，使用 Gson 进行解析。
 */
class JsonParser {
    /**
     * 将 JSON 字符串解析为指定类型的对象。
     * 返回 null 表示解析失败。
     */
    fun <T> fromJson(json: String, target: Class<T>): T? = try {
        // A fresh Gson per call; errors are printed, then swallowed.
        Gson().fromJson(json, target)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
