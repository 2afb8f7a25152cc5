/*
 * A Gson model that maps the JSON "list" array onto tabList.
 */
package com.velnelin.fastkitty.api.discover

import com.google.gson.annotations.SerializedName
import com.velnelin.fastkitty.entity.DiscoverTab

data class DiscoverTabResult(
    @SerializedName("list")
    val tabList: List<DiscoverTab>
)
