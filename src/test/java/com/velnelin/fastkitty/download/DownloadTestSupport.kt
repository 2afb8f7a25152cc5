package com.velnelin.fastkitty.download

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import app.download2.NetworkChecker
import app.download3.GameDownloadInfo
import app.repository.DiscoverGameRepository
import backend.LocalBackend
import com.velnelin.fastkitty.database.FastKittyDatabase
import com.velnelin.fastkitty.entity.DownloadInfo
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.service.GameDownloadService
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.security.MessageDigest
import kotlin.concurrent.thread

/** The device the download tests run on: a network, the download service, a package installer. */
object DownloadTestSupport {

    val app: Application get() = RuntimeEnvironment.getApplication()

    fun setUp(backend: LocalBackend, wifi: Boolean = true) {
        setNetwork(wifi)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The engine's reachability probe goes to this machine.
        NetworkChecker.probeHost = "127.0.0.1"
        NetworkChecker.probePort = backend.port()
        // Robolectric runs no services: bindService hands over the binder of a created service.
        val service = Robolectric.buildService(GameDownloadService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, GameDownloadService::class.java), service.onBind(null))
        // The system's package installer.
        val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        shadowOf(app.packageManager).addActivityIfNotPresent(installer)
        shadowOf(app.packageManager).addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_INSTALL_PACKAGE).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("content")
        })
    }

    /** The user has let the app write to storage and install packages. */
    fun allowInstalls() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    }

    fun setNetwork(wifi: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** The game and its download info as a game row's view model gets them from the server. */
    fun gameAndInfo(id: Int): Pair<Game, DownloadInfo> = runBlocking {
        val game = DiscoverGameRepository().getDiscoverGameList("1", 1).result!!.gameList.first { it.id == id }
        val info = DiscoverGameRepository().getDownloadInfo(id).result!!.apply { this.game = game }
        game to info
    }

    /** The game's row in the download queue kept in Room, as an earlier run leaves it. */
    fun queueRow(game: Game, info: DownloadInfo) {
        val apk = info.apk_url!!
        thread {
            FastKittyDatabase.database.downloadDao().insertDownload(GameDownloadInfo(game.title, game.logo, apk.size,
                game.packageName, true, apk.url, info.version, null, apk.md5_file, false))
        }.join()
    }

    fun served(name: String) = File("stubs/backend/data/files", name)

    fun md5(f: File): String =
        MessageDigest.getInstance("MD5").digest(f.readBytes()).joinToString("") { "%02x".format(it) }
}
