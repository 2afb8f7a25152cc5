/*
 * Drives the discover game screen: it pages through a region's games, fetches download info for a
 * chosen game and looks up a VPN node for an area and game. Each request goes through a base-class
 * helper that writes into a LiveData, and the download and VPN requests also report an ApiResult
 * state.
 */
package com.velnelin.fastkitty.ui.discover

import androidx.lifecycle.MutableLiveData
import app.model.state.ApiResult
import app.repository.DiscoverGameRepository
import app.repository.GameRepository
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.entity.DownloadInfo
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel

class DiscoverGameViewModel : BasePullToRefreshViewModel() {

    private val gameRepository = DiscoverGameRepository()
    private val vpnRepository = GameRepository()

    val gameList = MutableLiveData<List<Game>>()
    val downloadInfo = MutableLiveData<DownloadInfo>()
    val downloadState = MutableLiveData<ApiResult>()
    val vpnNode = MutableLiveData<VpnNode>()
    val vpnState = MutableLiveData<ApiResult>()

    fun loadGameList(regionId: String, isLoadMore: Boolean = false) {
        loadData(gameList)
        {
            // Load-more asks for the page after the current one; any other call restarts at page
            // 1.
            val response = gameRepository.getDiscoverGameList(regionId, if (isLoadMore) page + 1 else 1)
            // A missing pageInfo counts as the last page, so hasMore becomes false.
            hasMore = !(response.result?.pageInfo?.isLastPage ?: true)
            page = response.result?.pageInfo?.page ?: 1
            Response(response.code, response.message, response.result?.gameList)
        }
    }

    fun loadDownloadInfo(game: Game) {
        launchLoad(downloadInfo, downloadState, { it?.apply { this.game = game } }) {
            gameRepository.getDownloadInfo(game.id)
        }
    }

    fun loadVpnNode(areaId: Int, gameId: Int) {
        launchLoad(vpnNode, vpnState) {
            vpnRepository.getVpnNode(areaId, gameId)
        }
    }
}
