package com.velnelin.fastkitty.download

import android.os.Looper
import android.widget.TextView
import app.accelerate.DownloadManager
import app.dialog.DownloadTipsDialog
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.download.DownloadManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class WifiOnlyTest : BackendTest() {

    /** On mobile data nothing is queued until the user agrees; then the game downloads, not held for Wi-Fi. */
    @Test
    fun onMobileDataTheDownloadWaitsForTheUsersWord() {
        DownloadTestSupport.setUp(backend, wifi = false)
        val activity = Robolectric.buildActivity(DownloadManagerActivity::class.java).setup().get()
        val (game, info) = DownloadTestSupport.gameAndInfo(1)
        tap(DownloadTipsDialog(activity, info, game).apply { show() }.findViewById<TextView>(R.id.tv_download)!!)
        shadowOf(Looper.getMainLooper()).idle()

        val ask = ShadowDialog.getLatestDialog()
        assertEquals("当前为非WIFI网络，下载将产生一定的流量费用，是否继续下载", ask.findViewById<TextView>(R.id.content_view)!!.text)
        assertNull(DownloadManager.downloadManager.getTask("com.example.game1"))

        tap(ask.findViewById<TextView>(R.id.confirm_btn)!!)
        idleUntil(20_000) { DownloadManager.downloadManager.getTask("com.example.game1")?.state == 4 }
        assertFalse(DownloadManager.downloadManager.getTask("com.example.game1")!!.isWifiOnly)
    }
}
