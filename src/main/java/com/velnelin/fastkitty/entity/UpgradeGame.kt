/*
 * Holds a game_id together with a version name and a version_code.
 */
package com.velnelin.fastkitty.entity

data class UpgradeGame(
    val game_id: Int,
    val version: String,
    val version_code: Long
)
