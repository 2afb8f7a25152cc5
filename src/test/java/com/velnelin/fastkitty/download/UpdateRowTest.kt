package com.velnelin.fastkitty.download

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.DownloadManager
import app.dialog.DownloadTipsDialog
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.download.DownloadTestSupport.app
import com.velnelin.fastkitty.start.installApp
import com.velnelin.fastkitty.start.tab
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.download.DownloadManagerActivity
import com.velnelin.fastkitty.ui.mygame.MyGameFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class UpdateRowTest : BackendTest() {

    /** From the download manager: an installed game's update row downloads the new version. */
    @Test
    fun updateRowOfTheDownloadManagerDownloadsTheNewVersion() {
        DownloadTestSupport.setUp(backend)
        DownloadTestSupport.allowInstalls()
        installApp("com.example.game2", 100)   // game/update.json offers 201
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.menu_accelerate)!!)
        tap(main.tab<MyGameFragment>().requireView().findViewById(R.id.ivDownloadIcon)!!)
        val manager = Robolectric.buildActivity(DownloadManagerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = manager.findViewById<RecyclerView>(R.id.recyclerView)!!
        idleUntil { list.findViewById<View>(R.id.updateStatusBtn) != null }
        tap(list.findViewById(R.id.updateStatusBtn)!!)
        idleUntil { ShadowDialog.getLatestDialog() is DownloadTipsDialog }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_download)!!)

        var install: Intent? = null
        idleUntil(20_000) { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install!!.action)
        assertEquals(4, DownloadManager.downloadManager.getTask("com.example.game2")!!.state)
    }
}
