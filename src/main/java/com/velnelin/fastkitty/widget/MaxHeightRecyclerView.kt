/*
 * RecyclerView whose height, when maxHeight is above zero, is measured with an AT_MOST cap so
 * wrap-content content cannot grow past it.
 */
package com.velnelin.fastkitty.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

/**
 * 高度取wrap_content时，能适配的最大高度
 */
class MaxHeightRecyclerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attributeSet, defStyle) {

    /**
     * Zero or less means no cap, and the parent's height spec is used unchanged.
     */
    var maxHeight = 0

    set(value) {
        field = value
        invalidate()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The cap replaces the parent's spec: with maxHeight 600 and content needing 900, the list
        // measures to 600, while content needing 400 stays 400.
        super.onMeasure(widthSpec, if (maxHeight > 0) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightSpec)
    }
}
