/*
 * Login response; field names double as JSON keys, since none carry @SerializedName.
 */
package com.velnelin.fastkitty.api.user

data class LoginResult(val push_res: Boolean, val token: String, val user: User)
