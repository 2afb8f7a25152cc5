package com.velnelin.fastkitty.download

import app.accelerate.DownloadManager
import app.download.DownloadTask
import app.download.TaskDatabase
import app.download.DownloadManager as TaskManager
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.download.DownloadTestSupport.app
import com.velnelin.fastkitty.download.DownloadTestSupport.md5
import com.velnelin.fastkitty.download.DownloadTestSupport.served
import com.velnelin.fastkitty.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class ResumeAtStartTest : BackendTest() {

    /** A download still running when the app stopped goes on when the app starts again. */
    @Test
    fun savedQueueResumesAtStart() {
        val (game, info) = DownloadTestSupport.gameAndInfo(1)
        val apk = info.apk_url!!
        // What the last run left: the queue's row in Room and the engine's task, still downloading.
        DownloadTestSupport.queueRow(game, info)
        TaskDatabase.insertTask(DownloadTask().apply {
            name = game.title; url = apk.url; errorType = 1; autoInstall = true; packageName = game.packageName
            fileName = game.packageName; wifiOnly = true; md5 = apk.md5_file; totalBytes = apk.size
        })
        assertNull(TaskManager.instance)
        DownloadTestSupport.setUp(backend)

        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil(20_000) { shadowOf(app).nextStartedActivity != null }
        val task = DownloadManager.downloadManager.getTask("com.example.game1")!!
        assertEquals(md5(served("game1.apk")), md5(File(task.targetPath)))
        assertNotNull(DownloadManager.findDownloadInfo("com.example.game1"))
    }
}
