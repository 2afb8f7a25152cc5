/*
 * Room converters that store an ObbInfo list as JSON text using Gson and parse it back.
 */
package app.download3

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnelin.fastkitty.entity.ObbInfo

class DownloadConverters {
    @TypeConverter
    fun obbListToJson(obbList: List<ObbInfo>?): String {
        return Gson().toJson(obbList)
    }

    @TypeConverter
    fun jsonToObbList(jsonString: String?): List<ObbInfo>? {
        return Gson().fromJson(jsonString, ObbListTypeToken().type)
    }

    /**
     * The subclass keeps the generic list type at runtime so Gson can rebuild it.
     */
    private class ObbListTypeToken : TypeToken<List<ObbInfo>>()
}
