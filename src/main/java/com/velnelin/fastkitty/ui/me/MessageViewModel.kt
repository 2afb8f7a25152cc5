/*
 * Loads the message list from MessageRepository 20 items at a time into messageListState, and
 * keeps page and hasMore up to date for the fragment's load-more. It also uploads single read ids
 * for logged-in users.
 */
package com.velnelin.fastkitty.ui.me

import androidx.lifecycle.MutableLiveData
import app.repository.MessageRepository
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.message.ReadMessageSyncResult
import com.velnelin.fastkitty.entity.MessageInfo
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel

class MessageViewModel : BasePullToRefreshViewModel() {
    private val messageRepository = MessageRepository()

    // 消息列表状态
    val messageListState = MutableLiveData<List<MessageInfo>>()

    /**
     * 加载消息列表
     */
    fun loadMessageList(isLoadMore: Boolean = false) {
        loadData(messageListState) {
            // A refresh restarts at page 1, and load-more asks for page + 1 (page 2 becomes 3).
            // When page info is missing, the response counts as the last page, which stops
            // load-more and resets page to 1.
            val nextPage = if (isLoadMore) page + 1 else 1
            val response = messageRepository.loadMessageList(nextPage, 20)

            val isLastPage = response.result?.pageInfo?.isLastPage ?: true
            hasMore = !isLastPage

            val pageNo = response.result?.pageInfo?.pageNo ?: 1
            page = pageNo

            // Only the list part of the result is passed on, keeping the code and message.
            Response(response.code, response.message, response.result?.messageList)
        }
    }

    private val readSyncState = MutableLiveData<ReadMessageSyncResult>()
    fun readMessageSync(nids: String) {
        requestData(readSyncState) {
            messageRepository.syncReadMessage(nids)
        }
    }
}
