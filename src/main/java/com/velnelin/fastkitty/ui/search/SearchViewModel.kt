/*
 * Backs the search landing screen. It exposes the stored search history straight from
 * SearchRepository and deletes all history, or the oldest entries, in viewModelScope coroutines.
 * Recommended games, download info and VPN nodes load through the inherited launchLoad helper.
 * Each launchLoad call pairs a data LiveData with an ApiResult state LiveData.
 */
package com.velnelin.fastkitty.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.entity.DownloadInfo
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel
import app.history.SearchHistory
import app.model.state.ApiResult
import app.repository.DiscoverGameRepository
import app.repository.GameRepository
import app.repository.SearchRepository
import kotlinx.coroutines.launch

class SearchViewModel : BasePullToRefreshViewModel() {
    private val searchRepository = SearchRepository()
    private val vpnRepository = GameRepository()
    private val downloadRepository = DiscoverGameRepository()
    val gamesLiveData = MutableLiveData<List<Game>?>()
    /**
     * This is private, so the recommendation load status is never exposed; outside observers only
     * see gamesLiveData change.
     */
    private val recommendLoadStateLiveData = MutableLiveData<ApiResult>()
    val downloadInfoLiveData = MutableLiveData<DownloadInfo>()
    val downloadStateLiveData = MutableLiveData<ApiResult>()
    val vpnNodeLiveData = MutableLiveData<VpnNode>()
    val vpnStateLiveData = MutableLiveData<ApiResult>()

    /**
     * Each read calls historyLiveData again, so observe one reference rather than re-reading the
     * property.
     */
    val searchHistory: LiveData<List<SearchHistory>>
        get() = searchRepository.historyLiveData

    fun deleteAllSearchHistory() {
        viewModelScope.launch { searchRepository.clearSearchHistory() }
    }

    fun deleteOldestSearchHistory() {
        // The repository decides which entry counts as oldest; this only launches the deletion and
        // reports nothing back.
        viewModelScope.launch { searchRepository.deleteOldestHistory() }
    }

    fun loadRecommentGameList() {
        // Unlike the keyword search in SearchGameViewModel, no Job is held here, so nothing in
        // this class cancels an earlier call that is still loading.
        launchLoad(gamesLiveData, recommendLoadStateLiveData) {
            val result = searchRepository.loadRecommendGameResultList()
            // A null result yields a null game list.
            Response(result.code, result.message, result.result?.gameList)
        }
    }

    fun loadDownloadInfo(game: Game) {
        // This is the same transform as in SearchGameViewModel: the requested game is set on the
        // returned DownloadInfo, and null passes through unchanged.
        launchLoad(downloadInfoLiveData, downloadStateLiveData, {
            it?.game = game
            it
        }) {
            downloadRepository.getDownloadInfo(game.id)
        }
    }


    fun loadVpnNode(areaId: Int, gameId: Int) {
        // Status goes to vpnStateLiveData, the counterpart of loadStateLiveData in
        // SearchGameViewModel.
        launchLoad(vpnNodeLiveData, vpnStateLiveData) {
            vpnRepository.getVpnNode(areaId, gameId)
        }
    }


}
