/*
 * Backs a settings screen. It measures the app's external files directory and posts a formatted
 * size, or a fixed message, to cacheSize. It also clears the download table together with the
 * downloads, starts a logout through the repository or ends the local login session, and holds a
 * notification bar state string. Results reach the UI only through its LiveData fields.
 */
package com.velnelin.fastkitty.ui.me

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.accelerate.DownloadManager
import app.accelerate.LoginSession
import app.model.state.ApiResult
import app.netutil.FileSizeUtil
import app.repository.UserRepository
import com.velnelin.fastkitty.database.FastKittyDatabase
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel
import kotlinx.coroutines.launch
import java.io.File

class SettingViewModel : BasePullToRefreshViewModel() {
    val cacheSize: MutableLiveData<String> = MutableLiveData()
    var cacheDir = File("")
    val notificationBarState: MutableLiveData<String> = MutableLiveData()
    val loginOutResult = MutableLiveData<Any>()
    val userInfo = MutableLiveData<ApiResult>()
    private val loginOutRepository = UserRepository()

    fun clearDataBase() {
        // Downloads are stopped before the coroutine starts, so none keep writing while their
        // database rows are deleted.
        DownloadManager.stopAllDownloads()
        viewModelScope.launch {
            FastKittyDatabase.database.downloadDao().deleteAll()
            DownloadManager.clearAllDownloads()
        }
    }

    fun loadLoginOut() {
        launchLoad(loginOutResult, userInfo) {
            loginOutRepository.logout()
        }
    }

    /**
     * Ends the local session directly, without the repository request that loadLoginOut makes.
     */
    fun logout() = LoginSession.instance.logout()

    fun calculateCacheSize(context: Context) {
        val size = "0K"
        // The !! makes a null external files directory throw instead of reporting a size.
        val externalFilesDir = context.getExternalFilesDir("")!!
        var finalSize = size
        fun formatSize(size: () -> Long) = FileSizeUtil.instance
            .formatSizeCompact(size.invoke())
        fun validCache(cacheSize: String) = FileSizeUtil.instance.isValidCacheSize(cacheSize)
        // finalSize stays "0K" when the path is neither a file nor a directory, for example when
        // it does not exist.
        if (externalFilesDir.isFile) {
            finalSize = formatSize {
                FileSizeUtil.instance.getFileSize(externalFilesDir)
            }
        }
        if (externalFilesDir.isDirectory) {
            finalSize = formatSize {
                FileSizeUtil.instance.getDirectorySize(externalFilesDir)
            }
        }
        val message = "com.velnelin.fastkitty/files缓存：$finalSize"
        // Log tag: the class name, cut to the 23 characters Android allows
        val tag = SettingViewModel::class.java.simpleName.let {
            if (it.isBlank()) throw IllegalStateException("tag is empty")
            if (it.length > 23) it.substring(0, 23) else it
        }
        // Sizes that isValidCacheSize rejects are shown as a fixed message instead of a number.
        if (validCache(finalSize)) cacheSize.value = finalSize else cacheSize.value = "未占用缓存，无需清理"
        // Remembers the measured directory, and is set even when no size was found.
        cacheDir = externalFilesDir
    }

    fun setNotificationBarState(setNotificationBarState: String) {
        notificationBarState.value = setNotificationBarState
    }
}
