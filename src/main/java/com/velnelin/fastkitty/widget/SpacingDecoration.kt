/*
 * ItemDecoration that turns dp gaps into pixel offsets for grid, staggered-grid and linear
 * RecyclerViews. getItemOffsets finds the item's position and column from the layout manager. Both
 * grid kinds share computeOffsets, which splits each horizontal gap between neighbouring columns
 * and adds vertical gaps by row. Linear lists get a gap on each item's left, an optional gap on
 * the last item's right, and the same top and bottom rule applied one item per row.
 */
package com.velnelin.fastkitty.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import app.netutil.dpToPx

/**
 * 按 dp 设置 RecyclerView 的项目间距
 */
class SpacingDecoration @JvmOverloads constructor(
    private val horizontalDp: Float = 0f,
    private val verticalDp: Float = 0f,
    private val distributeEvenly: Boolean = false,
    private val includeEdges: Boolean = false,
) : RecyclerView.ItemDecoration() {
    /**
     * These two are read only by the linear branch, where a value above zero replaces horizontalPx
     * for the first item's left or the last item's right.
     */
    private var startSpacing = 0
    private var endSpacing = 0
    /**
     * Converted once at construction, and toInt truncates any fraction of a pixel.
     */
    private var horizontalPx = dpToPx(horizontalDp).toInt()
    private var verticalPx = dpToPx(verticalDp).toInt()

    private fun computeOffsets(outRect: Rect, itemPosition: Int, column: Int, spanCount: Int) {
        if (distributeEvenly) {
            // 左右边缘也留出间隙
            outRect.left = horizontalPx * (spanCount - column) / spanCount
            outRect.right = horizontalPx * (column + 1) / spanCount
        } else {
            // 只在列与列之间留出间隙
            outRect.left = horizontalPx * column / spanCount
            outRect.right = horizontalPx * (spanCount - 1 - column) / spanCount
        }

        if (includeEdges) {
            // The first spanCount positions count as the first row, which assumes each item fills
            // one span.
            if (itemPosition < spanCount) {
                outRect.top = verticalPx
            }
            // With edges on, every item gets a bottom gap and the first row also gets a top gap.
            outRect.bottom = verticalPx
        } else {
            if (itemPosition >= spanCount) {
                // With edges off, only rows after the first get a top gap, so the gap appears
                // between rows only.
                outRect.top = verticalPx
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val itemPosition = parent.getChildAdapterPosition(view)

        // GridLayoutManager extends LinearLayoutManager, so it must be checked before the linear
        // case or grids would fall into that branch.
        when (val layoutManager = parent.layoutManager) {
            is GridLayoutManager -> {
                val spanCount = layoutManager.spanCount
                // The column comes from the position, one span per item. For example, position 7
                // in 3 columns is column 1.
                val column = itemPosition % spanCount
                computeOffsets(outRect, itemPosition, column, spanCount)
            }
            is StaggeredGridLayoutManager -> {
                val spanCount = layoutManager.spanCount
                val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                // In a staggered grid the span comes from the layout params, because items do not
                // fill columns in position order.
                val column = layoutParams.spanIndex
                computeOffsets(outRect, itemPosition, column, spanCount)
            }
            is LinearLayoutManager -> {
                // 设置第一项和最后一项的开始结束间隙
                if (startSpacing > 0 && itemPosition == 0) {
                    // Every item except a first item with a start spacing gets horizontalPx on its
                    // left, which sets the gap between neighbours.
                    outRect.left = startSpacing
                } else {
                    outRect.left = horizontalPx
                }
                (parent.adapter?.itemCount ?: 0).also {
                    if (itemPosition == it - 1) {
                        // Only the last item gets a right offset, so the list's end gap mirrors
                        // its start.
                        if (endSpacing > 0) {
                            outRect.right = endSpacing
                        } else {
                            outRect.right = horizontalPx
                        }
                    }
                }
                if (includeEdges) {
                    if (itemPosition == 0) {
                        outRect.top = verticalPx
                    }
                    outRect.bottom = verticalPx
                } else {
                    if (itemPosition > 0) {
                        outRect.top = verticalPx
                    }
                }
            }
        }
    }
}
