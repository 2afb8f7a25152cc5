/*
 * Shows three menu entries and reports taps to a single registered listener as the fixed indices
 * 0, 1 and 2. Callers mark an entry checked through the same indices.
 */
package com.velnelin.fastkitty.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.velnelin.fastkitty.databinding.ViewBottomNavigationBinding

class BottomNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = ViewBottomNavigationBinding.inflate(LayoutInflater.from(context), this, true)
    private var listener: OnNavigationItemSelectedListener? = null

    /**
     * Taps made before a listener is registered are dropped by the safe call, and these handlers
     * only report the index without calling setItemSelected themselves.
     */
    init {
        binding.menuAccelerate.setOnClickListener {
            listener?.onNavigationItemSelected(0)
        }
        binding.menuDiscover.setOnClickListener {
            listener?.onNavigationItemSelected(1)
        }
        binding.menuMe.setOnClickListener {
            listener?.onNavigationItemSelected(2)
        }
    }

    fun setItemSelected(index: Int) {
        // Indices outside 0 to 2 match no branch and change nothing.
        when (index) {
            0 -> binding.menuAccelerate.isChecked = true
            1 -> binding.menuDiscover.isChecked = true
            2 -> binding.menuMe.isChecked = true
        }
    }

    fun setOnNavigationItemSelectedListener(listener: OnNavigationItemSelectedListener) {
        // Only one listener is held, so a later call replaces the earlier one.
        this.listener = listener
    }

    interface OnNavigationItemSelectedListener {
        fun onNavigationItemSelected(position: Int)
    }
}
