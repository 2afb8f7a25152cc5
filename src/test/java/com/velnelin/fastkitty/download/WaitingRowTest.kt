package com.velnelin.fastkitty.download

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.DownloadManager
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.download.DownloadTestSupport.md5
import com.velnelin.fastkitty.download.DownloadTestSupport.served
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.download.DownloadManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

class WaitingRowTest : BackendTest() {

    /** A game left waiting in the queue, with no task yet, downloads when its row's button is tapped before the download service is bound. */
    @Test
    fun aWaitingRowDownloadsWhenTapped() {
        val (game, info) = DownloadTestSupport.gameAndInfo(1)
        DownloadTestSupport.queueRow(game, info)
        DownloadTestSupport.setUp(backend)
        DownloadTestSupport.allowInstalls()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { DownloadManager.findDownloadInfo("com.example.game1") != null }

        val activity = Robolectric.buildActivity(DownloadManagerActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        idleUntil { list.findViewById<TextView>(R.id.downloadStatusBtn)?.text == "等待" }
        tap(list.findViewById<View>(R.id.downloadStatusBtn)!!)
        idleUntil(20_000) { DownloadManager.downloadManager.getTask("com.example.game1")?.state == 4 }
        val task = DownloadManager.downloadManager.getTask("com.example.game1")!!
        assertEquals(md5(served("game1.apk")), md5(File(task.targetPath)))
    }
}
