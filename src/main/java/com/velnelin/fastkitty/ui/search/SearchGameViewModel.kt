/*
 * Backs a game search screen. A keyword search fills gamesLiveData through the inherited loadData
 * helper. Download info and VPN node lookups go through launchLoad, which pairs a data LiveData
 * with its own ApiResult state LiveData. Saving search history is a fire-and-forget coroutine in
 * viewModelScope. Only the search keeps a Job handle, so a new keyword cancels the previous
 * search.
 */
package com.velnelin.fastkitty.ui.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.entity.DownloadInfo
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel
import app.model.state.ApiResult
import app.repository.DiscoverGameRepository
import app.repository.GameRepository
import app.repository.SearchRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchGameViewModel : BasePullToRefreshViewModel() {
    private val searchRepository = SearchRepository()
    private val vpnRepository = GameRepository()
    private val downloadRepository = DiscoverGameRepository()
    val vpnNodeLiveData = MutableLiveData<VpnNode>()
    val loadStateLiveData = MutableLiveData<ApiResult>()
    val downloadInfoLiveData = MutableLiveData<DownloadInfo>()
    val downloadStateLiveData = MutableLiveData<ApiResult>()
    val gamesLiveData = MutableLiveData<List<Game>?>()
    /**
     * Holds the Job returned by loadData for the latest search; it is null until the first search.
     */
    private var searchJob: Job? = null

    fun getGamesMatchKeyword(keyword: String) {
        // Cancel any search still running before starting a new one
        searchJob?.cancel()
        searchJob = loadData(gamesLiveData) {
            val result = searchRepository.loadSearchResultList(keyword)
            // A null result yields a null game list, not an empty one.
            Response(result.code, result.message, result.result?.gameList)
        }
    }

    fun insertSearchHistory(keyword: String) {
        // No state LiveData is involved, so callers get no success or failure signal for the
        // insert.
        viewModelScope.launch { searchRepository.addSearchHistory(keyword) }
    }

    fun loadDownloadInfo(game: Game) {
        launchLoad(downloadInfoLiveData, downloadStateLiveData, {
            // The transform sets the requested game on the returned DownloadInfo, so the info
            // carries the game it was asked for; a null DownloadInfo passes through as null.
            it?.game = game
            it
        }) {
            downloadRepository.getDownloadInfo(game.id)
        }
    }

    fun loadVpnNode(areaId: Int, gameId: Int) {
        // The node goes to vpnNodeLiveData, and its load status is reported separately on
        // loadStateLiveData.
        launchLoad(vpnNodeLiveData, loadStateLiveData) {
            vpnRepository.getVpnNode(areaId, gameId)
        }
    }


}
