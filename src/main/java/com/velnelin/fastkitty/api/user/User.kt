/*
 * User profile fields, all strings, filled by matching JSON key names.
 */
package com.velnelin.fastkitty.api.user

data class User(val id: String, val nick: String, val phone: String, val avatar: String)
