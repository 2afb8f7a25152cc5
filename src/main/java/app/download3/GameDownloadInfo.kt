/*
 * Room row in download_list for one game download; its OBB list is stored as JSON through
 * DownloadConverters.
 */
package app.download3

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.velnelin.fastkitty.entity.ObbInfo

@Entity(tableName = "download_list")
@TypeConverters(DownloadConverters::class)
data class GameDownloadInfo(
    val appName: String,
    val appIcon: String,
    val size: Long,
    val packageName: String,
    var isOnlyWifi: Boolean,
    val apkUrl: String,
    val version: String,
    val obbList: List<ObbInfo>?,
    val apkMd5: String,
    var isWait: Boolean
) {
    /**
     * Null until Room assigns an id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null

    /**
     * Not a column, so it is held only in memory.
     */
    @Ignore
    var status = 0

}
