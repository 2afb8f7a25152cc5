/*
 * Shows the steps of a network check as RecyclerView rows built from NetworkCheckInfo entries.
 * Rows are added with updateItems. mergeItems then swaps existing entries in place by title, so it
 * can only change rows that are already present. Both methods can skip the refresh, so several
 * changes can be batched before one notifyDataSetChanged. The holder maps each entry's boolean
 * flags to view visibility and to one of two line colors from the application resources.
 */
package com.velnelin.fastkitty.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.databinding.ItemNetworkCheckInfoBinding
import com.velnelin.fastkitty.entity.NetworkCheckInfo

/**
 * onCreateViewHolder only creates NetworkCheckInfoViewHolder, so the type check in
 * onBindViewHolder always passes.
 */
class NetworkCheckingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<NetworkCheckInfo>()
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NetworkCheckInfoViewHolder) {
            holder.bind(items.get(position), position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemNetworkCheckInfoBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return NetworkCheckInfoViewHolder(binding)
    }

    /**
     * A null list with clearBeforeMerge empties the rows; a null list without it does nothing and
     * does not notify. A non-null list is appended: with items A and B, passing C gives A, B, C,
     * or just C when clearBeforeMerge is true.
     */
    fun updateItems(
        list: List<NetworkCheckInfo>?,
        clearBeforeMerge: Boolean = false,
        isNotify: Boolean = true
    ) {
        if (list == null) {
            if (clearBeforeMerge) {
                items.clear()
                if (isNotify) {
                    notifyDataSetChanged()
                }
            }
            return
        }
        if (clearBeforeMerge) {
            items.clear()
        }
        items.addAll(list)
        if (isNotify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Replace existing items that have the same title as an item of the given list.
     */
    fun mergeItems(list: List<NetworkCheckInfo>?, isNotify: Boolean = true) {
        // A null list returns without refreshing, even when isNotify is true.
        if (list == null) {
            return
        }
        for (checkedItem in list) {
            // Every existing item with a matching title is replaced, not only the first, and
            // incoming items with no match are dropped. For example, items X and Y merged with Y'
            // and Z give X and Y', and Z is ignored.
            for ((itemIndex, oldItem) in items.withIndex()) {
                if (checkedItem.title == oldItem.title) {
                    // Assigning by index keeps the list size unchanged, so the iteration it runs
                    // inside stays valid.
                    items[itemIndex] = checkedItem
                }
            }
        }
        if (isNotify) {
            notifyDataSetChanged()
        }

    }


    /**
     * View Holder
     */
    inner class NetworkCheckInfoViewHolder(private val binding: ItemNetworkCheckInfoBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(info: NetworkCheckInfo?, position: Int): ItemNetworkCheckInfoBinding {
            // A null info clears the texts, hides every toggled view and gives all three lines the
            // not-checked color, because each flag is compared with true.
            binding.tvTitle.text = info?.title
            binding.tvContentLeft.text = info?.contentLeft

            binding.viewDistanceLine.visibility =
                if (info?.distanceLine == true) View.VISIBLE else View.GONE
            binding.viewContentMiddle.visibility =
                if (info?.contentMiddle == true) View.VISIBLE else View.GONE
            binding.viewDistanceLine2.visibility =
                if (info?.distanceLine2 == true) View.VISIBLE else View.GONE

            binding.tvContentRight.text = info?.contentRight

            binding.lvNetworkCheckSelected.visibility =
                if (info?.networkCheckAni == true) View.VISIBLE else View.GONE
            // Each of the three lines gets a color in both branches, so a recycled row never keeps
            // the previous item's color.
            if (info?.networkCheckLine == true) {
                binding.viewNetworkCheckLine.setBackgroundColor(
                    VPNApplication.getAppContext().getResources()
                        .getColor(R.color.network_check_line)
                )
            } else {
                binding.viewNetworkCheckLine.setBackgroundColor(
                    VPNApplication.getAppContext().getResources()
                        .getColor(R.color.network_not_check_line)
                )
            }

            if (info?.networkCheckLine2 == true) {
                binding.viewNetworkCheckLine2.setBackgroundColor(
                    VPNApplication.getAppContext().getResources()
                        .getColor(R.color.network_check_line)
                )
            } else {
                binding.viewNetworkCheckLine2.setBackgroundColor(
                    VPNApplication.getAppContext().getResources()
                        .getColor(R.color.network_not_check_line)
                )
            }

            if (info?.networkCheckLine3 == true) {
                binding.viewNetworkCheckLine3.setBackgroundColor(
                    VPNApplication.getAppContext().getResources()
                        .getColor(R.color.network_check_line)
                )
            } else {
                binding.viewNetworkCheckLine3.setBackgroundColor(
                    VPNApplication.getAppContext().getResources()
                        .getColor(R.color.network_not_check_line)
                )
            }
            // The two icons are toggled by separate flags, so both, one or neither can be visible.
            if (info?.networkCheckIcon == true) {
                binding.ivNetworkCheckDefault.visibility = View.VISIBLE
            } else {
                binding.ivNetworkCheckDefault.visibility = View.GONE
            }

            if (info?.networkCheckIcon2 == true) {
                binding.ivNetworkCheckSelected.visibility = View.VISIBLE
            } else {
                binding.ivNetworkCheckSelected.visibility = View.GONE
            }

            return binding
        }
    }

}
