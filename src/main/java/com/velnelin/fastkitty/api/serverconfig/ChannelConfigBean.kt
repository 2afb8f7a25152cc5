/*
 * Holds three integer channel settings that Gson fills from same-named JSON keys.
 */
package com.velnelin.fastkitty.api.serverconfig

import com.google.gson.annotations.SerializedName

data class ChannelConfigBean(
    @SerializedName("differ") val differ: Int,
    @SerializedName("frequency") val frequency: Int,
    @SerializedName("ping") val ping: Int
)
