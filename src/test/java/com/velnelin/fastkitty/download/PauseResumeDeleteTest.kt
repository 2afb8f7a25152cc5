package com.velnelin.fastkitty.download

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.DownloadManager
import app.dialog.DownloadTipsDialog
import com.sun.net.httpserver.HttpServer
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.download.DownloadTestSupport.app
import com.velnelin.fastkitty.download.DownloadTestSupport.md5
import com.velnelin.fastkitty.download.DownloadTestSupport.served
import com.velnelin.fastkitty.ui.download.DownloadManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class PauseResumeDeleteTest : BackendTest() {

    /** From the download manager screen, pause keeps the partial file, continue finishes it, delete removes it. */
    @Test
    fun pauseResumeAndDeleteFromTheDownloadScreen() {
        DownloadTestSupport.setUp(backend)
        DownloadTestSupport.allowInstalls()
        val slow = SlowLink(backend.port())
        val rowScreen = Robolectric.buildActivity(DownloadManagerActivity::class.java).setup().get()
        val (game, info) = DownloadTestSupport.gameAndInfo(4)
        val viaSlowLink = info.copy(apk_url = info.apk_url!!.copy(url = info.apk_url!!.url.replace(":${backend.port()}/", ":${slow.port}/")))
        viaSlowLink.game = game
        tap(DownloadTipsDialog(rowScreen, viaSlowLink, game).apply { show() }.findViewById<TextView>(R.id.tv_download)!!)
        idleUntil { slow.halfSent }
        // The user opens the download manager screen while the game downloads.
        val activity = Robolectric.buildActivity(DownloadManagerActivity::class.java).setup().get()

        val button = { row(activity, R.id.downloadStatusBtn) as TextView }
        tap(button())                                    // pause
        val task = DownloadManager.downloadManager.getTask("com.example.game4")!!
        idleUntil { button().text == "继续" }
        slow.open()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, task.state)
        val file = File(task.targetPath)
        assertTrue(file.exists() && task.completedBytes > 0 && task.completedBytes < served("game4.apk").length())

        tap(button())                                    // continue
        idleUntil(20_000) { task.state == 4 }
        assertEquals(md5(served("game4.apk")), md5(File(task.targetPath)))

        tap(row(activity, R.id.downloadDeleteView))     // delete, then confirm
        shadowOf(Looper.getMainLooper()).idle()
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_btn)!!)
        idleUntil { DownloadManager.downloadManager.getTask("com.example.game4") == null }
        assertFalse(File(task.targetPath).exists())
        assertNull(DownloadManager.findDownloadInfo("com.example.game4"))
        slow.stop()
    }

    /** A view of the first row of the screen's list, once the screen has drawn it. */
    private fun row(activity: DownloadManagerActivity, id: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); list.findViewById<View>(id) != null }
        return list.findViewById<View>(id)!!
    }

    /** A link to the backend that sends the first ranged answer only half way until it is opened. */
    private class SlowLink(backendPort: Int) {
        private val gate = CountDownLatch(1)
        @Volatile var halfSent = false
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val c = URL("http://127.0.0.1:$backendPort${ex.requestURI}").openConnection() as HttpURLConnection
                ex.requestHeaders.getFirst("Range")?.let { c.setRequestProperty("Range", it) }
                val body = (if (c.responseCode >= 400) c.errorStream else c.inputStream).readBytes()
                for (h in listOf("Content-Type", "Content-Range", "ETag", "Content-MD5", "Accept-Ranges")) {
                    c.getHeaderField(h)?.let { ex.responseHeaders.set(h, it) }
                }
                ex.sendResponseHeaders(c.responseCode, body.size.toLong())
                try {
                    if (ex.requestHeaders.getFirst("Range") != null && gate.count > 0) {
                        ex.responseBody.write(body, 0, body.size / 2)
                        ex.responseBody.flush()
                        halfSent = true
                        gate.await(20, TimeUnit.SECONDS)
                    } else {
                        ex.responseBody.write(body)
                    }
                    ex.close()
                } catch (e: Exception) {
                }
            }
            start()
        }
        val port get() = server.address.port
        fun open() = gate.countDown()
        fun stop() = server.stop(0)
    }
}
