package com.velnelin.fastkitty

import app.repository.PrivacyRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ApiTest : BackendTest() {

    @Test
    fun repositoryGetsTheServersReply() = runBlocking {
        val reply = PrivacyRepository().fetchPrivacyProtocol()
        assertEquals(200, reply.code)
        assertEquals("privacy-2025-03", reply.result!!.key)
    }
}
