/*
 * Forwards discover requests to a DiscoverService that ApiServiceFactory builds once for each
 * repository instance. Game lists come back unchanged, while download info responses are rebuilt
 * around their nested download info.
 */
package app.repository

import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.discover.DiscoverGameResult
import com.velnelin.fastkitty.api.discover.DiscoverService
import com.velnelin.fastkitty.entity.DownloadInfo
import app.network2.ApiServiceFactory

/**
 * 发现模块游戏数据仓库
 */
class DiscoverGameRepository {
    private val discoverService = ApiServiceFactory.createService(DiscoverService::class.java)

    /**
     * Returns the service response unchanged, so its code, message and paging follow the service
     * for the given tabId and page.
     */
    suspend fun getDiscoverGameList(tabId: String, page: Int): Response<DiscoverGameResult> {
        return discoverService.getDiscoverGameList(tabId, page)
    }

    suspend fun getDownloadInfo(fastNum: Int): Response<DownloadInfo> {
        val response = discoverService.getDownloadInfo(fastNum)
        // Keeps code and message and unwraps only the download info. A null result stays null.
        return Response(
            code = response.code,
            message = response.message,
            result = response.result?.downloadInfo
        )
    }

}
