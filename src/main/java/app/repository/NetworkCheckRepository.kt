/*
 * Forwards a net-state check for an ip, port and protocol code to the network-check service and
 * returns its Response as is.
 */
package app.repository

import app.network2.ApiServiceFactory
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.networkcheck.NetstateResult
import com.velnelin.fastkitty.api.networkcheck.NetworkCheckService

class NetworkCheckRepository {

    private val networkCheckService =
        ApiServiceFactory.createService(NetworkCheckService::class.java)

    suspend fun checkNetState(ip: String, port: String, protocol: Int):
            Response<NetstateResult> = networkCheckService.netState(ip, port, protocol)
}
