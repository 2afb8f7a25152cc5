package com.velnelin.fastkitty.download

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.widget.TextView
import app.accelerate.DownloadManager
import app.dialog.DownloadTipsDialog
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.database.FastKittyDatabase
import com.velnelin.fastkitty.download.DownloadTestSupport.app
import com.velnelin.fastkitty.ui.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class InstalledGameTest : BackendTest() {

    /** Once the game is installed, its download record is removed and, with the setting on, its APK deleted. */
    @Test
    fun installedGameLeavesNoRecordAndNoApk() {
        DownloadTestSupport.setUp(backend)
        app.getSharedPreferences("delete_apk_setting", Context.MODE_PRIVATE).edit().putBoolean("DeleteApkState", true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (game, info) = DownloadTestSupport.gameAndInfo(1)
        tap(DownloadTipsDialog(main, info, game).apply { show() }.findViewById<TextView>(R.id.tv_download)!!)
        idleUntil(20_000) { shadowOf(app).nextStartedActivity != null }
        val apk = File(DownloadManager.downloadManager.getTask("com.example.game1")!!.targetPath)

        // The system installs the game and says so.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.game1" })
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game1")))
        val rows = FastKittyDatabase.database.downloadDao().observeAllDownloads().apply { observeForever {} }
        idleUntil { rows.value?.isEmpty() == true }
        assertNull(DownloadManager.downloadManager.getTask("com.example.game1"))
        assertNull(DownloadManager.findDownloadInfo("com.example.game1"))
        assertFalse(apk.exists())
    }
}
