/*
 * Holds the my-game screen's state in LiveData fields and fills them through repository calls run
 * by the base class helpers requestData and launchLoad. The game list, a VPN node, a checked game
 * and download details each go to their own field, and download details get the game they were
 * requested for attached. A separate coroutine counts forced upgrades missing from the download
 * manager and pauses or resumes the download queue against the count stored last time.
 */
package com.velnelin.fastkitty.ui.mygame

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.accelerate.DownloadManager
import app.model.state.ApiResult
import app.netutil.DownloadRedDot
import app.repository.DiscoverGameRepository
import app.repository.GameRepository
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.entity.DownloadInfo
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel
import kotlinx.coroutines.launch

class MyGameViewModel: BasePullToRefreshViewModel() {

    private val downloadRepository = DiscoverGameRepository()
    private val gameRepository = GameRepository()

    val games = MutableLiveData<MutableList<Game>>()
    val selectedGame = MutableLiveData<Game>()
    val vpnNode = MutableLiveData<VpnNode>()
    val downloadInfo = MutableLiveData<DownloadInfo>()
    val downloadStatus = MutableLiveData<ApiResult>()

    override fun loadInitialData() {
        // The second argument is true only while no game list is held yet, so a refresh with games
        // already shown passes false.
        requestData(games, games.value.isNullOrEmpty()) { gameRepository.getGameList2() }
    }

    fun loadVpnNode(areaId: Int, gameId: Int) {
        requestData(vpnNode, false) { gameRepository.getVpnNode(areaId, gameId) }
    }

    fun checkApp(packageName: String) {
        requestData(selectedGame, games.value.isNullOrEmpty()) { gameRepository.checkApp(packageName) }
    }

    fun loadDownloadInfo(game: Game) {
        // The map step attaches the requested game to the returned DownloadInfo; a null result
        // stays null and is passed on as is.
        launchLoad(
            downloadInfo,
            downloadStatus,
            map = {
                it?.also { downloadInfo -> downloadInfo.game = game }
            },
            work = {
                downloadRepository.getDownloadInfo(game.id)
            }
        )
    }

    fun initDownloadRedDot(list: List<Game>, appResults: HashMap<String, String>?) {
        viewModelScope.launch {
            // Count forced upgrades that are not downloaded yet
            var count = 0
            list.forEach {
                if (it.isUpgrade && it.constraint == 1) {
                    // A null version is looked up as an empty string.
                    if (!DownloadManager.containsDownload(it.packageName, it.version?:"")) {
                        count++
                    }
                }
            }
            // With a stored count of 1 and a new count of 2 the queue pauses; it resumes only when
            // no forced upgrade is pending and nothing is downloading, and the new count is stored
            // either way.
            if (DownloadRedDot.instance.getUpgradeFlag() < count) {
                DownloadManager.pauseQueue()
            } else if (count == 0 && !DownloadManager.hasActiveDownload()) {
                DownloadManager.resumeQueue()
            }
            DownloadRedDot.instance.setUpgradeFlag(count)
        }
    }

}
