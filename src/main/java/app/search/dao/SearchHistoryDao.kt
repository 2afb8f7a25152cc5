/*
 * Room access to the search_history table, listed newest id first as LiveData that re-emits on
 * changes. deleteOldest removes the row with the smallest id and deletes nothing on an empty
 * table, where the subquery yields null.
 */
package app.search.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.history.SearchHistory

@Dao
interface SearchHistoryDao {

    @Query("SELECT * FROM search_history ORDER BY id DESC")
    fun getAllHistory(): LiveData<List<SearchHistory>>

    /**
     * Returns the new row id; a clashing primary key replaces the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(searchHistory: SearchHistory): Long

    @Query("DELETE FROM search_history")
    suspend fun deleteAll()

    @Query("DELETE FROM search_history WHERE content =:content")
    suspend fun deleteByContent(content: String)

    /**
     * 删除最旧的历史数据
     */
    @Query("DELETE FROM search_history WHERE id = (SELECT min(id) FROM search_history)")
    suspend fun deleteOldest()

}
