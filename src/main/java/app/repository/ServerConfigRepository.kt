/*
 * Fetches channel and server configuration from a service created once per repository instance and
 * returns each Response unchanged. Neither call depends on the other, so they may be made in any
 * order.
 */
package app.repository

import app.network2.ApiServiceFactory
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.serverconfig.ChannelConfigResult
import com.velnelin.fastkitty.api.serverconfig.ServerConfigResult
import com.velnelin.fastkitty.api.serverconfig.ServerConfigService

class ServerConfigRepository {

    private val serverConfigService =
        ApiServiceFactory.createService(ServerConfigService::class.java)

    suspend fun loadChannelConfig(): Response<ChannelConfigResult> =
        serverConfigService.getChannelConfig()

    suspend fun loadServerConfig(): Response<ServerConfigResult> =
        serverConfigService.getServerConfig()
}
