package com.velnelin.fastkitty.download

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import com.velnelin.fastkitty.database.FastKittyDatabase
import app.accelerate.DownloadManager
import app.dialog.DownloadTipsDialog
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.download.DownloadTestSupport.app
import com.velnelin.fastkitty.download.DownloadTestSupport.md5
import com.velnelin.fastkitty.download.DownloadTestSupport.served
import com.velnelin.fastkitty.start.discoverList
import com.velnelin.fastkitty.start.rows
import com.velnelin.fastkitty.start.text
import com.velnelin.fastkitty.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class DownloadGameTest : BackendTest() {

    /** A game with OBB files is downloaded from its Discover row's tips dialog, checked and handed to the installer. */
    @Test
    fun downloadsGameWithObbsAndStartsItsInstall() {
        DownloadTestSupport.setUp(backend)
        DownloadTestSupport.allowInstalls()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val row = discoverList(main).rows().first { it.text(R.id.titleView) == "Ocean Legends" }
        tap(row.findViewById(R.id.accelerateBtn)!!)
        idleUntil { ShadowDialog.getLatestDialog() is DownloadTipsDialog }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_download)!!)

        var install: Intent? = null
        idleUntil(20_000) { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install!!.action)
        assertEquals("com.velnelin.fastkitty.download.DownloadFileProvider", install!!.data!!.authority)

        val task = DownloadManager.downloadManager.getTask("com.example.game2")!!
        assertEquals(4, task.state)
        assertEquals(md5(served("game2.apk")), md5(File(task.targetPath)))
        for (obb in listOf("main.201.com.example.game2.obb", "patch.201.com.example.game2.obb")) {
            val placed = File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.game2/$obb")
            assertEquals(md5(served(obb)), md5(placed))
        }
        // The notification turns to "finished, tap to install".
        val notes = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        idleUntil { notes.allNotifications.any { "${it.extras.getCharSequence("android.title")}" == "Ocean Le... 下载完成" } }

        // The queue keeps the game in Room's download_list.
        val rows = FastKittyDatabase.database.downloadDao().observeAllDownloads().apply { observeForever {} }
        idleUntil { rows.value?.map { it.packageName } == listOf("com.example.game2") }
    }
}
