/*
 * Keeps the download screen's state in LiveData. loadDownloadInfo and getInstalledGame hand their
 * repository calls to the base class's loadData, which fills the data and status LiveData pairs.
 * The filter helpers work only on lists passed in by the caller. removeGameByPackage edits the
 * current game list, republishes it, and then drops that package's download from DownloadManager.
 */
package com.velnelin.fastkitty.ui.download

import androidx.lifecycle.MutableLiveData
import app.accelerate.DownloadManager
import app.download3.GameDownloadInfo
import app.model.state.ApiResult
import app.repository.DiscoverGameRepository
import app.repository.GameRepository
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.entity.DownloadInfo
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel

class DownloadManagerViewModel : BasePullToRefreshViewModel() {

    private val unusedLiveData = MutableLiveData<Any?>()

    private val downloadRepository = DiscoverGameRepository()
    private val installedGameRepository = GameRepository()

    val downloadInfoLiveData: MutableLiveData<DownloadInfo?> = MutableLiveData()
    val taskLiveData: MutableLiveData<ApiResult> = MutableLiveData()

    val gamesLiveData: MutableLiveData<MutableList<Game>> = MutableLiveData()
    val installedStateLiveData: MutableLiveData<ApiResult> = MutableLiveData()

    fun loadDownloadInfo(game: Game) {
        // The repository reply is rebuilt as a Response from its code, message and result.
        // GameAssigner(game), when invoked on a DownloadInfo, stores this game in it.
        loadData(
            downloadInfoLiveData,
            taskLiveData,
            GameAssigner(game)
        ) { downloadRepository.getDownloadInfo(game.id).let { Response(it.code, it.message, it.result) } }
    }

    fun getInstalledGame() {
        loadData(
            gamesLiveData,
            installedStateLiveData,
        ) { installedGameRepository.getGameList2() }
    }

    /**
     * 可升级游戏列表
     */
    fun filterUpgradableGames(
        list: List<Game>,
        version: HashMap<String, String>
    ): MutableList<Game> {

        val upgradableList: MutableList<Game> = ArrayList()
        for (app in list) {

            // A game qualifies only if it is flagged upgradable, has constraint 1, and
            // DownloadManager holds no download for its package and version; a null version is
            // checked as an empty string.
            if (app.isUpgrade && app.constraint == 1
                && !DownloadManager.containsDownload(
                    (app.packageName),
                    (app.version ?: "")
                )
            ) {
                upgradableList.add(app)
            }
        }
        return upgradableList
    }

    fun removeInstalledDownloads(
        list: ArrayList<GameDownloadInfo>,
        appPackage: HashSet<String>,
        appVersion: HashMap<String, String>
    ): List<GameDownloadInfo> {
        //下载列表已经存在已安装的则移除
        val it: MutableIterator<GameDownloadInfo> = list.iterator()
        while (it.hasNext()) {
            val app = it.next()
            // Entries are removed from the passed list itself, and that same list is returned. For
            // example, if package "a" is installed as "1.0", a download of "a" at "1.1" stays.
            if (appPackage.contains(app.packageName) &&
                (appVersion.get(app.packageName) == app.version)
            ) {
                it.remove()
            }
        }
        return list
    }

    /**
     * DownloadManager.removeDownload runs even when gamesLiveData holds no list.
     */
    fun removeGameByPackage(packageName: String) {
        if (gamesLiveData.value != null) {
            var games: List<Game>? = gamesLiveData.value
            if (games != null) {
                // Only the first game with a matching package is removed, and setValue then
                // republishes the same list object.
                val it = (games as ArrayList<Game>).iterator()
                while (it.hasNext()) {
                    val info = it.next()
                    if ((info.packageName == packageName)) {
                        it.remove()
                        break
                    }
                }
            }
            gamesLiveData.setValue(games)
        }
        //删除下载缓存
        DownloadManager.removeDownload(packageName, true)
    }
}
