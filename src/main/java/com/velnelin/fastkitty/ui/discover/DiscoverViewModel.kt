/*
 * Fetches the discover tab list through requestData as this view model's initial data and exposes
 * it as discoverTabs.
 */
package com.velnelin.fastkitty.ui.discover

import androidx.lifecycle.MutableLiveData
import app.repository.DiscoverRepository
import com.velnelin.fastkitty.entity.DiscoverTab
import com.velnelin.fastkitty.ui.BaseViewModel

class DiscoverViewModel : BaseViewModel() {

    private val discoverRepository = DiscoverRepository()

    val discoverTabs = MutableLiveData<List<DiscoverTab>>()

    override fun loadInitialData() {
        requestData(discoverTabs, true) {
            discoverRepository.getDiscoverTabList()
        }
    }
}
