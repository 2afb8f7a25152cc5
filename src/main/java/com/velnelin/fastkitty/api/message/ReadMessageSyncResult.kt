/*
 * Response body of the read-sync call, holding one count.
 */
package com.velnelin.fastkitty.api.message

data class ReadMessageSyncResult(val count: Int)
