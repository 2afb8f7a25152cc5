/*
 * Shows search history entries as rows of text. replaceHistories swaps in a copy of the given
 * entries, each row displays an entry's content, and tapping a row passes that content string to
 * the listener.
 */
package com.velnelin.fastkitty.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.history.SearchHistory
import com.velnelin.fastkitty.databinding.ItemSearchHistoryBinding

class SearchHistoryAdapter(
    private val onHistoryClickListener: OnHistoryClickListener
) : RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder>() {

    interface OnHistoryClickListener{
        fun onHistoryClick(history: String)
    }

    private val histories = mutableListOf<SearchHistory>()

    override fun getItemCount() = histories.size

    override fun onBindViewHolder(holder: SearchHistoryAdapter.ViewHolder, position: Int) {
        holder.bindContent(histories[position].content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryAdapter.ViewHolder {
        return ViewHolder(ItemSearchHistoryBinding.inflate(LayoutInflater.from(parent.context),parent,false))
    }

    inner class ViewHolder(private val binding: ItemSearchHistoryBinding) : RecyclerView.ViewHolder(binding.root){
        init {
            binding.root.setOnClickListener {
                // Reads the entry at the holder's current position at tap time. A tap while the
                // position is NO_POSITION is ignored.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onHistoryClickListener.onHistoryClick(histories[position].content)
            }
        }
        fun bindContent(content: String) = binding.apply {
            tvContent.text = content
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceHistories(list: List<SearchHistory>){
        histories.clear()
        histories.addAll(list)
        notifyDataSetChanged()
    }

}
