/*
 * Pairs remote game search and recommendations from the search service with a search-history table
 * in the shared database, reached through its DAO. History is read as LiveData, and every write is
 * a suspend call.
 */
package app.repository

import androidx.lifecycle.LiveData
import app.history.SearchHistory
import app.search.dao.SearchHistoryDao
import app.network2.ApiServiceFactory
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.search.RecommentGameResult
import com.velnelin.fastkitty.api.search.SearchGameResult
import com.velnelin.fastkitty.api.search.SearchService
import com.velnelin.fastkitty.database.FastKittyDatabase

class SearchRepository {

    private val searchService =
        ApiServiceFactory.createService(SearchService::class.java)

    /**
     * The history DAO of the shared database.
     */
    private val historyDao: SearchHistoryDao =
        FastKittyDatabase.database.searchHistoryDao()

    /**
     * The getter calls getAllHistory on every access rather than storing the result, so callers
     * should keep the LiveData they receive.
     */
    val historyLiveData: LiveData<List<SearchHistory>>
        get() = historyDao.getAllHistory()

    suspend fun loadSearchResultList(content: String): Response<SearchGameResult> =
        searchService.loadSearchGameResultList(content)

    suspend fun loadRecommendGameResultList(): Response<RecommentGameResult> =
        searchService.loadRecommentGameList()

    suspend fun addSearchHistory(content: String) {
        // Deleting rows with the same content first keeps each query text stored once, with the
        // fresh row inserted last.
        historyDao.deleteByContent(content)
        historyDao.insert(SearchHistory(content))
    }

    suspend fun clearSearchHistory() {
        historyDao.deleteAll()
    }

    /**
     * Trimming is left to the caller, because addSearchHistory enforces no size limit.
     */
    suspend fun deleteOldestHistory() {
        historyDao.deleteOldest()
    }
}
