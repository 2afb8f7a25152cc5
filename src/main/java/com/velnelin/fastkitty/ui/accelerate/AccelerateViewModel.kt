/*
 * Requests a game's registration info from GameRepository by handing registerResult, loadState and
 * the repository call to the inherited loadData.
 */
package com.velnelin.fastkitty.ui.accelerate

import androidx.lifecycle.MutableLiveData
import app.model.state.ApiResult
import app.repository.GameRepository
import com.velnelin.fastkitty.api.game.RegisterGameResult
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel

class AccelerateViewModel : BasePullToRefreshViewModel() {
    private val repository = GameRepository()
    val registerResult = MutableLiveData<RegisterGameResult>()
    val loadState = MutableLiveData<ApiResult>()

    /**
     * Nothing is cached here; gameId goes straight to the repository through loadData.
     */
    fun loadGameRegisterInfo(gameId: Int) {
        loadData(registerResult, loadState) {
            repository.getRegisterInfo(gameId)
        }
    }
}
