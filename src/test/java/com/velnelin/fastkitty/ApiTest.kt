package com.velnelin.fastkitty

import app.netutil.AccelerateStore
import app.prefs2.AuthStore
import app.prefs2.ServerConfigStore
import app.repository.GameRepository
import app.repository.PrivacyRepository
import app.repository.UserRepository
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velnelin.fastkitty.api.game.GameArea
import com.velnelin.fastkitty.entity.Game
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ApiTest : BackendTest() {

    @Test
    fun repositoryGetsTheServersReply() = runBlocking {
        val reply = PrivacyRepository().fetchPrivacyProtocol()
        assertEquals(200, reply.code)
        assertEquals("privacy-2025-03", reply.result!!.key)
    }

    @Test
    fun requestsCarryTheLoginTokenOnceLoggedIn() = runBlocking {
        assertEquals("a node needs login", 0, GameRepository().getVpnNode(101, 1).code)

        val users = UserRepository()
        users.requestVerificationCode("13800000001")
        val login = users.loginByPassword("13800000001", backend.lastCode("13800000001"))
        AuthStore.saveToken(login.result!!.token)

        val node = GameRepository().getVpnNode(101, 1)
        assertEquals(200, node.code)
        assertEquals("127.0.0.1", node.result!!.host)
        assertEquals(listOf("127.0.0.1/32"), node.result!!.routeList)
    }

    @Test
    fun myGamesPutTheLatestAcceleratedFirstWithItsArea() = runBlocking {
        AccelerateStore.saveArea("1", "102", 1_000)
        AccelerateStore.saveArea("2", "201", 2_000)
        val games = mutableListOf(game(1, 101, 102), game(2, 201, 202), game(3, 301))

        GameRepository().sortGameList(games)

        assertEquals(listOf(2, 1, 3), games.map { it.id })
        assertEquals(102, games[1].currentArea!!.id)
        assertNull(games[2].currentArea)
    }

    @Test
    fun serverConfigKeepsOnlyTheLatestPlainValues() {
        ServerConfigStore.saveConfig(JsonParser.parseString("""{"filter_ip":"1.2.3.4","network_check_delay_max":150}""").asJsonObject)
        ServerConfigStore.saveConfig(JsonParser.parseString("""{"network_check_delay_max":90,"user_protocol_url":{"a":1}}""").asJsonObject)

        assertEquals(90, ServerConfigStore.getNetworkCheckDelayMax())
        assertEquals(listOf(""), ServerConfigStore.getFilterIps())
        assertEquals("", ServerConfigStore.getUserProtocolUrl())
        ServerConfigStore.saveConfig(JsonObject())
        assertEquals(200, ServerConfigStore.getNetworkCheckDelayMax())
    }

    private fun game(id: Int, vararg areas: Int) = Game(
        id, "game$id", "", "com.example.game$id", ArrayList(areas.map { GameArea(it, "area$it") }),
        null, null, 0, null, 1, 0, 0, 0, false, 0, null
    )
}
