/*
 * A Gson model whose downloadInfo comes from "info" and may be null.
 */
package com.velnelin.fastkitty.api.discover

import com.google.gson.annotations.SerializedName
import com.velnelin.fastkitty.entity.DownloadInfo

data class DownloadInfoResult(
    @SerializedName("info")
    val downloadInfo: DownloadInfo?
)
