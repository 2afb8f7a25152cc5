package com.velnelin.fastkitty

import com.alibaba.android.arouter.launcher.ARouter
import com.velnelin.base.service.MessagesService
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : BackendTest() {

    @Test
    fun appStartsTheRouterWithItsRoutes() {
        val provider = ARouter.getInstance().build("/app/MessageServiceImpl").navigation()
        assertTrue(provider is MessagesService)
    }
}
