/*
 * Wraps the channel settings object that Gson reads from the "config" key.
 */
package com.velnelin.fastkitty.api.serverconfig

import com.google.gson.annotations.SerializedName

data class ChannelConfigResult(@SerializedName("config") val config: ChannelConfigBean)
