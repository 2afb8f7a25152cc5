/*
 * Fetches game, node and upgrade data from remote services and fills it in with what is installed
 * on the device and what AccelerateStore has saved. getGameList2 requests the user's game list for
 * the installed third-party packages, sends a version string built from the installed packages to
 * flag upgradable games, then restores each game's saved area and last acceleration time and
 * orders the list by most recent use. getVpnNode fetches a node and, only when that returns code
 * 200, attaches routes, DNS and VPN config from a second call. checkApp runs the same lookup and
 * upgrade check for one package, and the remaining methods report node usage and upload a network
 * log.
 */
package app.repository

import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import app.accelerate.AccelerateManager
import app.netutil.AccelerateStore
import app.netutil.AppEnvInfo
import app.netutil.NetworkUtils
import app.network2.ApiServiceFactory
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.game.GameService
import com.velnelin.fastkitty.api.game.RegisterGameResult
import com.velnelin.fastkitty.api.log.LogService
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.api.node.VpnNodeService
import com.velnelin.fastkitty.entity.Game
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class GameRepository {
    /**
     * Created once per repository; getVpnNode builds its own service instances instead of using
     * this one.
     */
    private val gameService: GameService = ApiServiceFactory.createService(GameService::class.java)

    suspend fun getRegisterInfo(gameId: Int): Response<RegisterGameResult> {
        return gameService.getGameRegisterInfo(gameId)
    }

    suspend fun getGameList2(): Response<MutableList<Game>> {
        val getGameList = gameService
            .getMyGameList(AppEnvInfo.getThirdPartyPackages())
        // Null when the response has no result; then the upgrade check and sorting are skipped and
        // the response carries a null list.
        val gameList =
            getGameList
                .result
                ?.gameList
                ?.toMutableList()

        gameList?.let {
            val body =
                gameService
                    .getUpgradeGameList(buildGameVersionList(it))
            body
                .result
                ?.gameList
                ?.forEach { upgradeGame ->
                    for (game in it) {
                        // Matched on game_id; the break stops at the first game with that id, so a
                        // duplicate id in the list only flags its first entry.
                        if (game.id == upgradeGame.game_id) {
                            game.isUpgrade = true
                            break
                        }
                    }
                }
            // Runs after the upgrade flags are set and reorders the same list in place, so the
            // flags move with their games.
            sortGameList(gameList)
        }

        // Code and message always come from the list call, never from the upgrade call.
        return Response(getGameList.code, getGameList.message, gameList)
    }

    suspend fun sortGameList(gameList: MutableList<Game>) {
        // Store reads and sorting run on the Default dispatcher, and the caller's list is mutated
        // rather than copied.
        return withContext(Dispatchers.Default) {
            gameList.forEach { game ->
                // stored value has the form "areaId|lastAccTime"
                val value = AccelerateStore.instance.getArea(game.id.toString())
                if (!value.isNullOrEmpty()) {
                    // For a stored "12|5000" this gives areaId 12 and accTime 5000; a value with
                    // no "|" or with non-numeric parts throws out of this method.
                    val infoList = value.split("|")
                    val areaId = infoList[0].toInt()
                    val accTime = infoList[1].toLong()
                    game.lastAccTime = accTime
                    // There is no break, so if several areas share the id the last one wins; if
                    // none matches, currentArea is left unchanged.
                    game.areaList.forEach { area ->
                        if (area.id == areaId) {
                            game.currentArea = area
                        }
                    }
                }
            }
            if (gameList.size > 1) {
                // Descending by lastAccTime, so the most recently accelerated game comes first;
                // games with no stored value keep whatever lastAccTime they already had.
                gameList.sortWith { o1, o2 ->
                    o2.lastAccTime.compareTo(o1.lastAccTime)
                }
            }
        }
    }

    /**
     * Produces one "id,versionName,versionCode;" entry per installed game, e.g. game 7 at version
     * "1.2" with code 30 gives "7,1.2,30;". Games whose package is not installed are skipped, and
     * an empty list yields "".
     */
    fun buildGameVersionList(list: MutableList<Game>): String {
        val builder = StringBuilder()
        for (it in list) {
            try {
                val context = VPNApplication.context
                val packageinfo =
                    context.packageManager.getPackageInfo(it.packageName, 0)
                if (packageinfo != null) {
                    builder.append(it.id).append(",").append(
                        packageinfo.versionName
                    ).append(",")
                    // longVersionCode is used from API 28, the older versionCode below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        builder.append(packageinfo.longVersionCode)
                    else builder.append(packageinfo.versionCode)
                    builder.append(";")
                }
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
        }
        return builder.toString()
    }

    suspend fun getVpnNode(areaId: Int, gameId: Int): Response<VpnNode> {
        val vpnService: VpnNodeService =
            ApiServiceFactory.createService(VpnNodeService::class.java)
        val gameService: GameService =
            ApiServiceFactory.createService(GameService::class.java)

        val nodes =
            coroutineScope {
                // Each async is awaited right away, so the node and route requests run one after
                // the other, not in parallel.
                val deferred = async {
                    vpnService.getVpnNode(areaId, gameId)
                }
                val nodes = deferred.await()
                // A non-200 node response is returned as is, with no route lookup.
                if (nodes.code != 200) {
                    return@coroutineScope nodes
                }
                // If the route request fails, the error is printed and the node is still returned
                // without route data.
                try {
                    val deferred1 = async {
                        gameService.getGameRoutes(gameId, areaId)
                    }
                    val routesAndConfig = deferred1.await()
                    nodes
                        .result
                        ?.node
                        ?.apply {
                            // All three fields are overwritten, and become null when the routes
                            // response has no result.
                            routeList = routesAndConfig
                                .result
                                ?.routeList
                                ?.toMutableList()
                            dnsList = routesAndConfig
                                .result
                                ?.dnsList
                                ?.toMutableList()
                            vpnConfig = routesAndConfig
                                .result
                                ?.config
                                ?.vpn
                        }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                return@coroutineScope nodes
            }
        // Unwraps the node so the caller gets it directly, keeping the node call's code and
        // message.
        return Response(nodes.code, nodes.message, nodes.result?.node)
    }

    suspend fun checkApp(packageName: String): Response<Game> {
        val getGameList =
            gameService
                .getMyGameList(packageName)
        // A missing result or an empty list returns a null game with the server's code and
        // message.
        if (getGameList
                .result == null ||
            getGameList
                .result!!
                .gameList
                .isEmpty()
        ) {
            return Response(getGameList.code, getGameList.message, null)
        }
        // Only the first matching game is used.
        val game = getGameList
            .result
            ?.gameList
            ?.get(0)
        val versionInfo = buildVersionInfo(packageName, game!!.id)

        // Empty when the package is not installed; the game is then returned without an upgrade
        // check.
        if (TextUtils.isEmpty(versionInfo)) {
            return Response(getGameList.code, getGameList.message, game)
        }

        val body =
            gameService
                .getUpgradeGameList(versionInfo)
        if (body
                .result
                ?.gameList
                ?.isNotEmpty() == true
        ) {
            // Any non-empty upgrade list flags the game, since only this one game was sent.
            game.isUpgrade = true
        }

        return Response(getGameList.code, getGameList.message, game)
    }

    /**
     * Same entry format as buildGameVersionList, for a single package; returns "" when the package
     * is not installed.
     */
    fun buildVersionInfo(packageName: String, gameId: Int): String {
        try {
            val context = VPNApplication.context
            val packageinfo =
                context.packageManager.getPackageInfo(packageName, 0)
            val builder = StringBuilder()
            if (packageinfo != null) {
                builder.append(gameId)
                    .append(",")
                    .append(packageinfo.versionName)
                    .append(",")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    builder.append(packageinfo.longVersionCode)
                else builder.append(packageinfo.versionCode)
                builder.append(";")
            }
            return builder.toString()
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return ""
    }

    suspend fun reportNodeUsing(areaId: Int, gameId: Int, nodeId: Int) {
        val vpnService: VpnNodeService =
            ApiServiceFactory.createService(VpnNodeService::class.java)
        vpnService
            .nodeUsing(
                areaId,
                gameId,
                nodeId,
                System.currentTimeMillis() / 1000,
            )
    }

    /**
     * Not a suspend function and executes the request synchronously, so the caller must run it off
     * the main thread.
     */
    fun uploadNetworkLog(
        code: Int,
        nodeId: Int,
        measure: Int,
        msg: Int,
        measureGlobal: Int,
        measureMsg: Int,
    ) {
        val service: LogService =
            ApiServiceFactory.createService(LogService::class.java)
        val brand = Build.BRAND + "/" + Build.MODEL
        val systemVersion = Build.VERSION.RELEASE
        val networkType = NetworkUtils.instance.getNetworkTypeName()
        Log.i(
            "NetworkLog",
            "brand: $brand -- system: $systemVersion" +
                " --network: $networkType" +
                " --nodeIP: ${AccelerateManager.instance.connectedIp}",
        )
        // Without a connected IP the log line above is still written but nothing is uploaded.
        val connectedIp = AccelerateManager.instance.connectedIp ?: return
        val call = service
            .uploadNetworkLog(
                brand,
                systemVersion,
                code,
                nodeId,
                connectedIp,
                measure,
                msg,
                networkType,
                measureGlobal,
                measureMsg,
            )
        try {
            // Any exception is printed and the response is discarded.
            call.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
