/*
 * Holds the privacy policy's title, content and key; each may be null.
 */
package com.velnelin.fastkitty.api.launch

import com.google.gson.annotations.SerializedName

data class Privacy(
    @SerializedName("title")
    val title: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("key")
    val key: String? = ""
)
