/*
 * Body of notice/point.json, where has_unread is an Int.
 */
package com.velnelin.fastkitty.api.message

data class ReadNewMessagePointResult(val has_unread: Int)
