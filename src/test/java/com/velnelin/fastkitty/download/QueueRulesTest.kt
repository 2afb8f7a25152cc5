package com.velnelin.fastkitty.download

import android.app.NotificationManager
import android.os.Looper
import android.widget.TextView
import app.accelerate.DownloadManager
import app.dialog.DownloadTipsDialog
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.download.DownloadTestSupport.md5
import com.velnelin.fastkitty.download.DownloadTestSupport.served
import com.velnelin.fastkitty.ui.download.DownloadManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class QueueRulesTest : BackendTest() {

    /** One game at a time: a second game queued meanwhile gets no task until the first is done, then downloads too. */
    @Test
    fun secondGameWaitsForTheFirst() {
        DownloadTestSupport.setUp(backend)
        val activity = Robolectric.buildActivity(DownloadManagerActivity::class.java).setup().get()
        for (id in listOf(1, 4)) {
            val (game, info) = DownloadTestSupport.gameAndInfo(id)
            tap(DownloadTipsDialog(activity, info, game).apply { show() }.findViewById<TextView>(R.id.tv_download)!!)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("com.example.game1", DownloadManager.currentPackage)
        assertNull(DownloadManager.downloadManager.getTask("com.example.game4"))

        idleUntil(30_000) { DownloadManager.downloadManager.getTask("com.example.game4")?.state == 4 }
        assertEquals(4, DownloadManager.downloadManager.getTask("com.example.game1")!!.state)
        val second = DownloadManager.downloadManager.getTask("com.example.game4")!!
        assertEquals(md5(served("game4.apk")), md5(File(second.targetPath)))

        // Each finished game's notification installs that game, not the first one.
        val notifications = shadowOf(DownloadTestSupport.app.getSystemService(NotificationManager::class.java))
        val installs = { notifications.allNotifications.mapNotNull { shadowOf(it.contentIntent).savedIntent.getStringExtra("packageName") } }
        idleUntil { installs().size == 2 }
        assertEquals(setOf("com.example.game1", "com.example.game4"), installs().toSet())
    }
}
