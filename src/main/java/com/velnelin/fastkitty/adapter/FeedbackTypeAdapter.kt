/*
 * Shows a list of feedback types where at most one can be picked by tapping, and tapping the
 * picked one again clears it. Each item's isSelected flag is what the row draws, and
 * selectedPosition records which index holds it, so toggleSelection can clear the old pick without
 * scanning the list. getSelectedFeedbackType reads that index, and the listener is told after
 * every tap, once both are updated.
 */
package com.velnelin.fastkitty.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velnelin.fastkitty.databinding.ItemFeedbackTypeBinding
import com.velnelin.fastkitty.entity.FeedbackType

class FeedbackTypeAdapter(
    private val listener: OnFeedbackTypeChangeListener
) : RecyclerView.Adapter<FeedbackTypeAdapter.ViewHolder>() {

    private val feedbackTypes = mutableListOf<FeedbackType>()
    private var selectedPosition: Int = -1 // -1 表示未选中

    inner class ViewHolder(private val binding: ItemFeedbackTypeBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private lateinit var feedbackType: FeedbackType

        init {
            binding.root.setOnClickListener {
                // The position is read when the tap happens, not at bind time, so it follows the
                // row if the list shifts.
                toggleSelection(bindingAdapterPosition)
            }
        }

        fun bind(feedbackType: FeedbackType): ItemFeedbackTypeBinding {
            this.feedbackType = feedbackType
            binding.tvTitle.text = this.feedbackType.title
            // The title's selected state is what gives the chosen row its picked look.
            binding.tvTitle.isSelected = this.feedbackType.isSelected
            return binding
        }
    }

    override fun getItemCount(): Int = feedbackTypes.size

    fun updateItems(items: List<FeedbackType>?) {
        if (items == null) return
        feedbackTypes.clear()
        feedbackTypes.addAll(items)
        // indexOfFirst gives -1 when no item comes in selected, which matches the "none" value; if
        // several come in selected, only the first is tracked.
        selectedPosition = feedbackTypes.indexOfFirst { it.isSelected }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemFeedbackTypeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(feedbackTypes[position])
    }

    fun toggleSelection(_position: Int) {
        if (feedbackTypes[_position].isSelected) {
            feedbackTypes[_position].isSelected = false
            notifyItemChanged(_position)
            selectedPosition = -1
        } else {
            feedbackTypes[_position].isSelected = true
            notifyItemChanged(_position)
            // Example: with item 2 picked, tapping item 4 sets 4, clears 2 and leaves
            // selectedPosition at 4.
            if (selectedPosition != -1 && selectedPosition != _position) {
                feedbackTypes[selectedPosition].isSelected = false
                notifyItemChanged(selectedPosition)
            }
            selectedPosition = _position
        }
        listener.onSelectionChanged()
    }

    fun getSelectedFeedbackType(): FeedbackType? {
        return if (selectedPosition == -1) {
            null
        } else {
            feedbackTypes[selectedPosition]
        }
    }

    interface OnFeedbackTypeChangeListener {
        fun onSelectionChanged()
    }
}
