/*
 * A generic reply wrapper that pairs a status code and message with a result that may be null.
 */
package com.velnelin.fastkitty.api

data class Response<T>(
    val code: Int,
    val message: String,
    val result: T?
)
