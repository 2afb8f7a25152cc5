/*
 * Keeps the "list" JSON object raw, without mapping it to typed fields.
 */
package com.velnelin.fastkitty.api.serverconfig

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonObject

data class ServerConfigResult(@SerializedName("list") val configList: JsonObject)
