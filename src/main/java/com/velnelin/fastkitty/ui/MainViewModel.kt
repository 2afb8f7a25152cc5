/*
 * Keeps the main screen's selected tab and the id of the game being accelerated as LiveData. It
 * also fetches server and channel configs from ServerConfigRepository through
 * BaseViewModel.requestData into LiveData. Observers registered forever in init persist each
 * fetched result to ServerConfigStore or ChannelConfigStore, so results are saved even when no
 * screen observes them.
 */
package com.velnelin.fastkitty.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.velnelin.fastkitty.api.serverconfig.ChannelConfigResult
import com.velnelin.fastkitty.api.serverconfig.ServerConfigResult
import app.prefs2.ChannelConfigStore
import app.prefs2.ServerConfigStore
import app.repository.ServerConfigRepository

class MainViewModel : BaseViewModel() {

    private val repository = ServerConfigRepository()

    /**
     * 目标页签，默认是“发现”。
     */
    val selectedTab = MutableLiveData<Int>(1)

    fun selectTab(tabIndex: Int) {
        // Setting value requires the main thread; MainActivity observes this to move its pager.
        this.selectedTab.value = tabIndex
    }

    /**
     * 正在加速的游戏 ID。
     */
    val gameId = MutableLiveData<Int>()

    /**
     * 服务器配置。
     */
    val serverConfigResult = MutableLiveData<ServerConfigResult>()

    /**
     * 渠道配置。
     */
    val channelConfigResult = MutableLiveData<ChannelConfigResult>()

    fun loadChannelConfig() {
        requestData(channelConfigResult) {
            repository.loadChannelConfig()
        }
    }

    fun loadServerConfig() {
        requestData(serverConfigResult) {
            repository.loadServerConfig()
        }
    }

    /**
     * Placed after the property declarations because Kotlin runs initializers in order, so both
     * LiveData fields already exist here.
     */
    init {
        serverConfigResult.observeForever(ServerConfigObserver)
        channelConfigResult.observeForever(ChannelConfigObserver)
    }

    /**
     * A single shared object, so the same observer instance is attached to each new
     * MainViewModel's LiveData.
     */
    private object ServerConfigObserver : Observer<ServerConfigResult> {
        override fun onChanged(value: ServerConfigResult) {
            ServerConfigStore.saveConfig(value.configList)
        }
    }

    private object ChannelConfigObserver : Observer<ChannelConfigResult> {
        override fun onChanged(value: ChannelConfigResult) {
            ChannelConfigStore.saveConfig(value.config)
        }
    }
}
