/*
 * Download details parsed from JSON by Gson, where the keys "apk" and "obb" fill apk_url and
 * obb_urls.
 */
package com.velnelin.fastkitty.entity

import com.google.gson.annotations.SerializedName

data class DownloadInfo(
    val size: String,
    val version: String,
    val url: ObbInfo,
    val install_switch:Int? = 0 ,
    @SerializedName("apk")
    val apk_url:ObbInfo? ,
    @SerializedName("obb")
    val obb_urls: List<ObbInfo>?,
    var game: Game
)
