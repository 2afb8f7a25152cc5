/*
 * Feedback category; isSelected is mutable so a list can toggle it in place.
 */
package com.velnelin.fastkitty.entity

data class FeedbackType(
    val id: Int,
    val title: String,
    var isSelected: Boolean = false
)
