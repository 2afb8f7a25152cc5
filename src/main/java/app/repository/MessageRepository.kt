/*
 * Creates the message API service once per repository through ApiServiceFactory and forwards three
 * suspend calls to it. Each call returns the service's Response unchanged, with no caching or
 * error handling, so callers must run them in a coroutine and inspect the Response themselves.
 */
package app.repository

import app.network2.ApiServiceFactory
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.message.MessageResult
import com.velnelin.fastkitty.api.message.MessageService
import com.velnelin.fastkitty.api.message.ReadMessageSyncResult
import com.velnelin.fastkitty.api.message.ReadNewMessagePointResult

class MessageRepository {

    private val messageService =
        ApiServiceFactory.createService(MessageService::class.java)

    suspend fun loadNewMessagePoint(messageType: Int): Response<ReadNewMessagePointResult> =
        messageService.readNewMessagePoint(messageType)

    /**
     * postIds travels as one string and is passed through as given.
     */
    suspend fun syncReadMessage(postIds:String): Response<ReadMessageSyncResult> =
        messageService.readMessageSync(postIds)

    suspend fun loadMessageList(messageType:Int,page:Int): Response<MessageResult> =
        messageService.getMessageList(messageType,page)
}
