/*
 * Backs the result screen. loadNetState and loadGameRegisterInfo fetch through
 * NetworkCheckRepository and GameRepository, and the results go to the public LiveData fields
 * through the load and loadData helpers.
 */
package com.velnelin.fastkitty.ui.networkcheck

import androidx.lifecycle.MutableLiveData
import app.model.state.ApiResult
import app.repository.GameRepository
import app.repository.NetworkCheckRepository
import com.velnelin.fastkitty.api.game.RegisterGameResult
import com.velnelin.fastkitty.api.networkcheck.NetstateResult
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel

class NetworkCheckedViewModel : BasePullToRefreshViewModel() {
    val netState = MutableLiveData<NetstateResult>()
    private val netChecker = NetworkCheckRepository()
    val gameRegisterResult = MutableLiveData<RegisterGameResult>()
    val switchState = MutableLiveData<ApiResult>()
    private val gameRepository= GameRepository()

    fun loadNetState(wifi_delay: String,mobile_delay: String,channel_switch: Int) {
        // The three measurements are passed unchanged to checkNetState, and the result ends up in
        // netState.
        netState.load(false) {
            netChecker.checkNetState(wifi_delay,mobile_delay,channel_switch)

        }
    }

    fun loadGameRegisterInfo(gameId:Int) {
        // The registration info for gameId goes to gameRegisterResult. switchState is also handed
        // to loadData for this request.
        loadData(gameRegisterResult, switchState) {
            gameRepository.getRegisterInfo(gameId)
        }
    }
}
