/*
 * Maps the JSON key "private" onto the property named key.
 */
package com.velnelin.fastkitty.api.user

import com.google.gson.annotations.SerializedName

data class PrivateKey(@SerializedName("private") val key: String)
