/*
 * Runs the XAPK pipeline off the main thread and reports each step through LiveData that
 * XapkInstallActivity observes. The archive at the URI is copied into cache, its icon is pulled
 * out, and then it is extracted and searched for the value handed back for installation. Each
 * phase posts a LoadState and its own progress stream, and the finally block deletes the temporary
 * copy whether the run succeeds or fails.
 */
package com.velnelin.fastkitty.ui.xapk

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.accelerate.XapkInstaller
import com.velnelin.fastkitty.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class XapkInstallViewModel : BaseViewModel() {
    /**
     * Checking covers the copy and Loading covers the extraction. Failed covers any exception or
     * an empty result, and success is signalled by the package name rather than by a state.
     */
    sealed class LoadState {
        object Checking : LoadState()
        object Loading : LoadState()
        object Failed : LoadState()
    }

    private val installFile = MutableLiveData<File>()
    private val state = MutableLiveData<LoadState>()
    private val packageName = MutableLiveData<String>()
    private val extractProgress = MutableLiveData<Int>()
    private val installProgress = MutableLiveData<Int>()
    /**
     * These getters return the same mutable objects as the private fields, so observers and the
     * code below share one instance of each.
     */
    val installFileLiveData: MutableLiveData<File> get() = installFile
    val stateLiveData: MutableLiveData<LoadState> get() = state
    val packageNameLiveData: MutableLiveData<String> get() = packageName
    val extractProgressLiveData: MutableLiveData<Int> get() = extractProgress
    val installProgressLiveData: MutableLiveData<Int> get() = installProgress

    fun parseXapkFile(uri: Uri) {
        // Runs on the IO dispatcher inside viewModelScope, so clearing the view model cancels it;
        // values are posted rather than set because this is not the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                stateLiveData.postValue(LoadState.Checking)
                val path = XapkInstaller.copyXapkToCache(
                    this, uri,
                    object : XapkInstaller.ProgressListener {
                        override fun onProgress(progress: Int) {
                            extractProgressLiveData.postValue(progress)
                        }
                    })
                val file = File(path)
                // A null icon is skipped, so the activity leaves the icon view hidden.
                XapkInstaller.extractIcon(file)?.let { installFileLiveData.postValue(it) }
                stateLiveData.postValue(LoadState.Loading)
                XapkInstaller.extractXapk(
                    this, file,
                    object : XapkInstaller.ProgressListener {
                        override fun onProgress(progress: Int) {
                            installProgressLiveData.postValue(progress)
                        }
                    })
                val packageName = XapkInstaller.findApkFile()
                // An empty string means no installable result was found, and it is reported as
                // Failed.
                if (packageName.isNotEmpty()) packageNameLiveData.postValue(packageName)
                else stateLiveData.postValue(LoadState.Failed)
            } catch (ex: Throwable) {
                // Any Throwable, including cancellation of the coroutine, is turned into the
                // Failed state.
                stateLiveData.postValue(LoadState.Failed)
            } finally {
                XapkInstaller.deleteTempXapk()
            }
        }
    }
}
