/*
 * Room access to download_list: insert-or-replace, update, LiveData of all rows ordered by id, and
 * deletes by package name or of every row.
 */
package app.download3

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface DownloadDao {
    /**
     * A row with the same primary key is replaced; the row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDownload(download: GameDownloadInfo): Long

    @Update(entity = GameDownloadInfo::class)
    fun updateDownload(download: GameDownloadInfo)

    @Query("SELECT * FROM download_list ORDER BY id asc")
    fun observeAllDownloads(): LiveData<List<GameDownloadInfo>>

    @Query("DELETE FROM download_list WHERE packageName =:content")
    suspend fun deleteByPackageName(content: String?)

    @Query("DELETE FROM download_list")
    suspend fun deleteAll()
}
