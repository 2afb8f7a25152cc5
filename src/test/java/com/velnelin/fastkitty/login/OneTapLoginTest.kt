package com.velnelin.fastkitty.login

import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.ui.login.LoginActivity
import com.velnelin.fastkitty.ui.login.LoginUtilActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class OneTapLoginTest : BackendTest() {

    /**
     * The login SDK's config host is blank in the code, so the config request fails and the one-tap
     * screen hands over to the SMS login screen, as the code says.
     */
    @Test
    fun oneTapWithTheBlankClientConfigEndsOnTheSmsLoginScreen() {
        val oneTap = Robolectric.buildActivity(LoginUtilActivity::class.java).setup().get()
        idleUntil { oneTap.isFinishing }
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }
}
