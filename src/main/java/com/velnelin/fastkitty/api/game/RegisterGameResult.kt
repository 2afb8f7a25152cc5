/*
 * Wraps the registration details Gson reads from the response's data field.
 */
package com.velnelin.fastkitty.api.game

import com.google.gson.annotations.SerializedName
import com.velnelin.fastkitty.entity.RegisterGame

data class RegisterGameResult(
    @SerializedName("data")
    val data: RegisterGame
)
