/*
 * Fetches the discover tab list through a DiscoverService that ApiServiceFactory creates once for
 * each repository instance.
 */
package app.repository

import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.discover.DiscoverService
import com.velnelin.fastkitty.entity.DiscoverTab
import app.network2.ApiServiceFactory

/**
 * 发现模块数据仓库
 * Repository模式，负责数据获取和业务逻辑
 */
class DiscoverRepository {
    private val discoverService = ApiServiceFactory.createService(DiscoverService::class.java)

    suspend fun getDiscoverTabList(): Response<List<DiscoverTab>> {
        val response = discoverService.getDiscoverTabList()
        // Code and message are copied unchanged, and the result is narrowed to the tab list, which
        // is null when the server result is null.
        return Response(
            code = response.code,
            message = response.message,
            result = response.result?.tabList
        )
    }

}
