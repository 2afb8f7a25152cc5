package com.velnelin.fastkitty.api.serverconfig

import com.google.gson.annotations.SerializedName
import f.j.c.l_2

/**
 * The JSON key "list" maps onto configList.
 */
data class ServerConfigResult(@SerializedName("list") val configList: l_2)
