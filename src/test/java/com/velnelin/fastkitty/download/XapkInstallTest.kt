package com.velnelin.fastkitty.download

import android.content.Intent
import android.content.pm.ProviderInfo
import androidx.core.content.FileProvider
import com.velnelin.fastkitty.fileprovider.FastKittyFileProvider
import android.os.Environment
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.download.DownloadTestSupport.app
import com.velnelin.fastkitty.download.DownloadTestSupport.md5
import com.velnelin.fastkitty.download.DownloadTestSupport.served
import com.velnelin.fastkitty.ui.xapk.XapkInstallActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class XapkInstallTest : BackendTest() {

    /** An opened .xapk is unpacked, its OBB placed under Android/obb and its APK handed to the installer. */
    @Test
    fun unpacksXapkPlacesObbAndInstallsApk() {
        DownloadTestSupport.setUp(backend)
        DownloadTestSupport.allowInstalls()
        val obb = "Android/obb/com.example.game2/main.201.com.example.game2.obb"
        val xapk = File(app.cacheDir, "game2.xapk")
        ZipOutputStream(xapk.outputStream()).use { zip ->
            for ((name, file) in listOf("com.example.game2.apk" to served("game2.apk"), obb to served("main.201.com.example.game2.obb"))) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(file.readBytes())
                zip.closeEntry()
            }
        }

        // A file manager opens it through a content URI.
        val authority = "com.velnelin.fastkitty.fileprovider.provider"
        Robolectric.buildContentProvider(FastKittyFileProvider::class.java)
            .create(ProviderInfo().apply { this.authority = authority; grantUriPermissions = true })
        val uri = FileProvider.getUriForFile(app, authority, xapk)
        Robolectric.buildActivity(XapkInstallActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup()
        var install: Intent? = null
        idleUntil { install = shadowOf(app).nextStartedActivity; install != null }

        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install!!.action)
        assertEquals(authority, install!!.data!!.authority)
        val root = Environment.getExternalStorageDirectory()
        assertEquals(md5(served("game2.apk")), md5(File(root, "FastKittyXapk/com.example.game2.apk")))
        assertEquals(md5(served("main.201.com.example.game2.obb")), md5(File(root, obb)))
    }
}
