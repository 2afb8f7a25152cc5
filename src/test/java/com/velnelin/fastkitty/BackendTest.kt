package com.velnelin.fastkitty

import android.os.Looper
import app.network2.ApiServiceFactory
import backend.LocalBackend
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Runs each test with the app under Robolectric and the stand-in backend on a free port, the API's
 * base URL pointing at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {

    protected lateinit var backend: LocalBackend

    @Before
    fun startBackend() {
        backend = LocalBackend.start(0, File("stubs/backend/data"))
        ApiServiceFactory.baseUrl = backend.baseUrl()
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /** Runs the main looper until [done] holds, as replies arrive on other threads. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
