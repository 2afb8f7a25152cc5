/*
 * Lists messages with a title, time, description, optional thumbnail and an unread red dot.
 * Tapping a row tells the listener, updates the dot and sets the item's read flag in memory.
 * updateRedDot decides whether the dot shows: for a logged-out user it checks the id lists kept in
 * MessageStore, and for a logged-in user it goes by the read flag. markAsRead rewrites the stored
 * read list from a batch of messages, and updateMessages fills the list, with the option of not
 * notifying.
 */
package com.velnelin.fastkitty.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.LoginSession
import app.netutil.StringUtils
import app.netutil.dpToPx
import app.netutil.dpToPxInt
import app.prefs2.MessageStore
import com.bumptech.glide.Glide
import com.google.android.material.shape.CornerFamily
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.ItemMessageInfoBinding
import com.velnelin.fastkitty.entity.MessageInfo
import java.util.ArrayList

class MessageListAdapter(
    lifecycleOwner: LifecycleOwner,
    private val listener: OnMessageListClickListener
) : RecyclerView.Adapter<MessageListAdapter.MessageInfoViewHolder>() {

    private val messages = ArrayList<MessageInfo>()
    /**
     * Shared by all rows, so the 500 ms tap throttle applies across the whole list, not to each
     * row separately.
     */
    private var lastClickTime = 0L

    inner class MessageInfoViewHolder(private val binding: ItemMessageInfoBinding)
        : RecyclerView.ViewHolder(binding.root) {
        private lateinit var message: MessageInfo
        /**
         * The position at bind time, used on tap to flag the backing item as read.
         */
        private var position: Int = 0

        init {
            binding.clMessage.setOnClickListener {
                val clickTime = System.currentTimeMillis()
                if (clickTime - lastClickTime > 500) {
                    listener.onMessageClick(message)

                    // read is taken before the flag is set below, so updateRedDot sees the state
                    // the row was bound with; when logged in, isInit false hides the dot only if
                    // that flag was 0.
                    val read = message.read
                    val redDotView = binding.reddotView
                    updateRedDot(false, read, redDotView, message.id.toString())

                    // Only the in-memory flag changes, so any later bind of this row hides the dot
                    // by its read flag.
                    messages[position].read = 1
                    lastClickTime = clickTime
                }
            }
        }

        fun bind(item: MessageInfo?, position: Int): ItemMessageInfoBinding {
            // A null item leaves the holder showing whatever it was last bound to.
            if(item == null) return binding
            message = item
            this.position = position

            binding.apply {
                // 设置标题、时间和描述
                tvTitle.text = message.title
                tvTime.text = message.stime_format
                tvDescribe.text = message.desc

                // 设置缩略图圆角
                val thumbnail = ivThumbnail.apply {
                    shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                        .setAllCorners(CornerFamily.ROUNDED, dpToPxInt(4).toFloat())
                        .build()
                }

                // 加载缩略图
                if (message.preview.isNotEmpty()) {
                    // override caps the decode size at 1000dp in pixels, and the one thumbnail
                    // drawable covers loading, failure and a null model.
                    Glide.with(thumbnail.context)
                        .load(message.preview)
                        .override(dpToPx(1000f).toInt())
                        .placeholder(R.drawable.png_mine_messagelistcard_thumbnail)
                        .error(R.drawable.png_mine_messagelistcard_thumbnail)
                        .fallback(R.drawable.png_mine_messagelistcard_thumbnail)
                        .into(ivThumbnail)
                    viewDistanceLine3.visibility = View.VISIBLE
                } else {
                    // Clearing the request first stops an earlier load from filling this recycled
                    // view after the image is removed.
                    Glide.with(thumbnail.context).clear(thumbnail)
                    thumbnail.setImageDrawable(null)
                    viewDistanceLine3.visibility = View.GONE
                }

                // 设置红点显示状态
                val read = message.read
                val redDotView = reddotView
                updateRedDot(true, read, redDotView, message.id.toString())
            }
            return binding
        }
    }

    interface OnMessageListClickListener {
        fun onMessageClick(message: MessageInfo)
    }

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageInfoViewHolder {
        val binding = ItemMessageInfoBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MessageInfoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MessageInfoViewHolder, position: Int) {
        holder.bind(messages[position], position)
    }

    /**
     * With clear false the new messages are appended, and notify false leaves the notify call to
     * the caller; a null list has an effect only when clear is true, and then it empties the list.
     */
    fun updateMessages(newMessages: List<MessageInfo>?, clear: Boolean = false, notify: Boolean = true) {
        if (newMessages == null) {
            if (clear) {
                messages.clear()
                if (notify) notifyDataSetChanged()
            }
        } else {
            if (clear) messages.clear()
            messages.addAll(newMessages)
            if (notify) notifyDataSetChanged()
        }
    }


    fun markAsRead(newMessages: List<MessageInfo>?) {
        // Runs only for a logged-in user with a non-empty list: the stored read list is reset and
        // rebuilt as comma-separated ids of messages whose read is not 0, e.g. ids 3 (read 1), 5
        // (read 0) and 7 (read 2) give "3,7".
        LoginSession.instance.let { session ->
            if (!session.isLoggedIn()) return
            if (newMessages!!.isNotEmpty()) {
                MessageStore.setLoginReadInfo("")
                newMessages.forEach { message ->
                    if (message.read != 0) {
                        if (MessageStore.getLoginReadInfo().isEmpty()) {
                            MessageStore.setLoginReadInfo(message.id.toString())
                        } else {
                            MessageStore.setLoginReadInfo("${MessageStore.getLoginReadInfo()},${message.id}")
                        }
                    }
                }
            }
        }
    }

    fun updateRedDot(isInit: Boolean, read: Int, redDotView: View, messageID: String) {
        // When logged out, the dot is hidden if the id is a key of either the parsed nid map or
        // the parsed read map, or if read is not 0, and shown otherwise; e.g. unread message 9 is
        // hidden if 9 is a key of either map.
        if (!LoginSession.instance.isLoggedIn()) {
            val nidMap = StringUtils.splitToMap(MessageStore.getNids())
            val localMap = StringUtils.splitToMap(MessageStore.getLoginReadInfo())

            if (nidMap.isNotEmpty()) {
                if (nidMap.containsKey(messageID)) {
                    redDotView.visibility = View.GONE
                } else if (localMap.isNotEmpty()) {
                    if (localMap.containsKey(messageID)) {
                        redDotView.visibility = View.GONE
                    } else if (read != 0) {
                        redDotView.visibility = View.GONE
                    } else {
                        redDotView.visibility = View.VISIBLE
                    }
                } else if (read != 0) {
                    redDotView.visibility = View.GONE
                } else {
                    redDotView.visibility = View.VISIBLE
                }
            } else if (localMap.isNotEmpty()) {
                if (localMap.containsKey(messageID)) {
                    redDotView.visibility = View.GONE
                } else if (read != 0) {
                    redDotView.visibility = View.GONE
                } else {
                    redDotView.visibility = View.VISIBLE
                }
            } else if (read != 0) {
                redDotView.visibility = View.GONE
            } else {
                redDotView.visibility = View.VISIBLE
            }
        } else {
            // When logged in, a bind shows the dot only for read 0, while a tap (isInit false)
            // hides it if read was 0 and otherwise leaves it as it is.
            if (isInit) {
                if (read != 0) {
                    redDotView.visibility = View.GONE
                } else {
                    redDotView.visibility = View.VISIBLE
                }
            } else {
                if (read == 0) {
                    redDotView.visibility = View.GONE
                }
            }
        }
    }
}
