/*
 * Shows a single footer row for a paged list that reflects a loading state and asks for more data
 * through the onLoadMore callback. Setting loadState decides whether the row is inserted, removed
 * or redrawn, and defers that notification to the attached RecyclerView. Attaching also widens the
 * row to a full grid row. When the row scrolls into view it may start a load or reset the state,
 * and tapping retry restarts loading.
 */
package com.velnelin.fastkitty.ui.loadbase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.state.ItemState
import app.model.state.displayAsListItem
import com.velnelin.fastkitty.databinding.ViewLoadMoreStateBinding

class LoadMoreStateAdapter(
    private val onLoadMore: () -> Unit
) : RecyclerView.Adapter<LoadMoreStateAdapter.LoadMoreStateViewHolder>() {

    // Layout resource id of the load-more item, also used as its view type
    private val layoutId = 2131493058
    /**
     * Held only between attach and detach, so it is null before the first attach and after detach;
     * while null, state changes are stored but nothing is notified.
     */
    private var recyclerView: RecyclerView? = null

    var loadState: ItemState = ItemState.Placeholder
        set(value) {
            // Only a change in visibility or content triggers a notification, for example visible
            // to hidden removes position 0, hidden to visible inserts it, and visible to visible
            // rebinds it. Two hidden states only update the field.
            if (field != value) {
                val oldVisible = field.displayAsListItem()
                val newVisible = value.displayAsListItem()
                if (oldVisible && !newVisible) {
                    // Posting defers the notification to a later message on the RecyclerView's
                    // thread, so the setter can be called from bind or scroll callbacks.
                    recyclerView?.post {
                        notifyItemRemoved(0)
                    }
                } else if (newVisible && !oldVisible) {
                    recyclerView?.post {
                        notifyItemInserted(0)
                    }
                } else if (oldVisible && newVisible) {
                    recyclerView?.post {
                        notifyItemChanged(0)
                    }
                }
                field = value
            }
        }

    override fun getItemCount(): Int {
        // The adapter never holds more than one row, so position 0 is the only position used.
        return if (loadState.displayAsListItem()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return layoutId
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView

        val orgLayoutManager = recyclerView.layoutManager
        if (orgLayoutManager is GridLayoutManager) {
            val spanSizeLookup = orgLayoutManager.spanSizeLookup
            orgLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Positions are asked of whatever adapter the RecyclerView currently holds, so
                    // the lookup still finds this row when the adapter is combined with others.
                    // Any row of this view type spans all columns, and every other row keeps the
                    // original span size.
                    return if (this@LoadMoreStateAdapter.recyclerView?.adapter?.getItemViewType(position) == layoutId) {
                        orgLayoutManager.spanCount
                    } else {
                        spanSizeLookup.getSpanSize(position)
                    }
                }
            }
            // Reassigning the span count makes the new lookup take effect
            orgLayoutManager.spanCount = orgLayoutManager.spanCount
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoadMoreStateViewHolder {
        val binding = ViewLoadMoreStateBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return LoadMoreStateViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LoadMoreStateViewHolder, position: Int) {
        holder.showState(loadState)
    }

    /**
     * Runs each time the row comes on screen, so loading continues as the user reaches the end of
     * the list.
     */
    override fun onViewAttachedToWindow(holder: LoadMoreStateViewHolder) {
        holder.loadMoreIfNeeded()
    }

    inner class LoadMoreStateViewHolder(val binding: ViewLoadMoreStateBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Setting Loading first makes the setter redraw the row as the loading view before the
            // callback starts the request.
            binding.retryView.setOnClickListener {
                loadState = ItemState.Loading
                onLoadMore()
            }
        }

        fun loadMoreIfNeeded() {
            when (loadState) {
                ItemState.Loading -> onLoadMore()
                ItemState.Empty -> {
                    val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
                    // Only applies with a linear or grid layout manager. Another layout manager
                    // gives null here, so the state stays Empty.
                    if (layoutManager?.findFirstVisibleItemPosition() == 0) {
                        loadState = ItemState.Placeholder
                    }
                }
                else -> {
                }
            }
        }

        fun showState(state: ItemState) {
            // Each state shows at most one of the three views, and Placeholder hides all of them.
            when (state) {
                ItemState.Placeholder -> {
                    binding.retryView.visibility = View.GONE
                    binding.loadingView.visibility = View.GONE
                    binding.endView.visibility = View.GONE
                }
                ItemState.Loading -> {
                    binding.retryView.visibility = View.GONE
                    binding.loadingView.visibility = View.VISIBLE
                    binding.endView.visibility = View.GONE
                }
                ItemState.Content -> {
                    binding.retryView.visibility = View.VISIBLE
                    binding.loadingView.visibility = View.GONE
                    binding.endView.visibility = View.GONE
                }
                ItemState.Empty -> {
                    binding.retryView.visibility = View.GONE
                    binding.loadingView.visibility = View.GONE
                    binding.endView.visibility = View.VISIBLE
                }
            }
        }
    }

}
