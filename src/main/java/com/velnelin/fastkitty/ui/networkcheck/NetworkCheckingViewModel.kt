/*
 * Holds the integer status as LiveData; the fragment sets 0 to start a check and observes it.
 */
package com.velnelin.fastkitty.ui.networkcheck

import androidx.lifecycle.MutableLiveData
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel

class NetworkCheckingViewModel : BasePullToRefreshViewModel() {

    private val _status = MutableLiveData<Int>()
    val status: MutableLiveData<Int>
        get() = _status

    /**
     * Uses setValue, so it must be called on the main thread; observers see the new value
     * immediately when active.
     */
    fun setStatus(status: Int) {
        _status.value = status
    }
}
