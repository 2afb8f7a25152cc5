package com.velnelin.fastkitty.start

import app.login.exchange.LoginManager
import com.alibaba.android.arouter.launcher.ARouter
import com.igexin.sdk.PushManager
import com.tencent.bugly.beta.Beta
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.service.MessageServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun theApplicationStartsTheRouterAndTheSdksItsCallersUse() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, VPNApplication.context)
        // ARouter: the provider route that push clicks go through resolves.
        assertTrue(ARouter.getInstance().build("/app/MessageServiceImpl").navigation() is MessageServiceImpl)
        // Login SDK initialised (initLogin), push initialised (feedback succeeds), Bugly upgrade set up.
        assertTrue(LoginManager.instance().isReady)
        assertTrue(PushManager.getInstance().sendFeedbackMessage(app, "t", "m", 90001))
        assertEquals(R.layout.layout_upgrade_dialog, Beta.upgradeDialogLayoutId)
    }
}
