/*
 * Runs the network calls this view model exposes: logging in with an access token, asking whether
 * messages newer than the stored last-read time exist, and uploading message ids that were read
 * while logged out. Each call passes a block to a base-class helper and publishes the outcome
 * through a MutableLiveData. The message calls read their inputs from MessageStore, which
 * MessageFragment fills.
 */
package com.velnelin.fastkitty.ui.me

import androidx.lifecycle.MutableLiveData
import app.accelerate.LoginSession
import app.model.state.ApiResult
import app.prefs2.MessageStore
import app.repository.MessageRepository
import app.repository.UserRepository
import com.velnelin.fastkitty.api.message.ReadMessageSyncResult
import com.velnelin.fastkitty.api.message.ReadNewMessagePointResult
import com.velnelin.fastkitty.api.user.LoginResult
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel

class MeViewModel : BasePullToRefreshViewModel() {

    private val loginRepository = UserRepository()

    private val messageRepository = MessageRepository()

    val loginResult = MutableLiveData<LoginResult>()

    val pullRefreshState = MutableLiveData<ApiResult>()

    val loadMoreState = MutableLiveData<ApiResult>()

    fun clearSession() {
        LoginSession.logout()
    }

    val readMessageSyncResult = MutableLiveData<ReadMessageSyncResult>()

    fun readMessageSync() {
        requestData(readMessageSyncResult) {
            // These are the comma-separated ids that MessageFragment.markMessageRead appends while
            // nobody is logged in.
            val nids = MessageStore.getNids()
            messageRepository.syncReadMessage(nids)
        }
    }

    val readNewMessagePointResult = MutableLiveData<ReadNewMessagePointResult>()

    fun readNewMessagePoint() {
        requestData(readNewMessagePointResult) {
            // This is the seconds value MessageFragment stores each time it loads or refreshes the
            // list, so the query covers messages newer than that last list view.
            val lastTime = MessageStore.getLastTime()
            messageRepository.loadNewMessagePoint(lastTime)
        }
    }

    fun loadAKeyLogin(accessToken: String) {
        // The login result goes to loginResult, and pullRefreshState receives the request state.
        launchLoad(loginResult, pullRefreshState) {
            loginRepository.loginByVerificationCode(accessToken)
        }
    }
}
