/*
 * EditText for use inside a ScrollView that decides, gesture by gesture, whether the parent may
 * intercept touches. onMeasure computes how far the text can scroll and installs the touch
 * listener. onScrollChanged keeps the current offset. The listener compares that offset and the
 * finger's movement from the press point with the scroll limits, and it asks the parent to hold
 * off or take over. The private fields are this class's own copies, written only in these
 * overrides and the listener.
 */
package com.velnelin.fastkitty.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText

/*
 * 描述: 嵌套在[ScrollView]中的可自动滚动的EditText,可处理滑动冲突
 */
class ScrollEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    AppCompatEditText(context, attrs) {

    /**
     * Written in onMeasure. For example, a 600px text layout with 20px top and bottom padding in a
     * 400px view gives 600 + 20 + 20 - 400 = 240.
     */
    private var scrollRange = 0 // EditText 可滚动范围
    private var measuredHeight = 0 // EditText 的实际高度
    private var scrollY = 0 // EditText 自身的纵向滚动距离
    private var touchY = 0f // EditText 中按压的位置

    /**
     * This is an exact comparison, so the offset must equal scrollRange to count as bottom.
     */
    private fun isAtBottom(): Boolean {
        return scrollY == scrollRange
    }

    private fun isAtTop(): Boolean {
        return scrollY == 0
    }

    /**
     * 控件大小变化时，重新计算 EditText 的可滚动范围
     * 并拦截 ScrollView 的滚动
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super runs first so that getMeasuredHeight and layout hold this pass's values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val editTextLayout = layout
        measuredHeight = getMeasuredHeight()
        scrollRange = (
            editTextLayout.height +
                totalPaddingTop +
                totalPaddingBottom -
                measuredHeight // 滚动高度计算要考虑 padding
            )
        // Each measure pass sets the touch listener again, and the new one replaces the last.
        interceptParentTouch()
    }

    /**
     * 记录 EditText 自身的滚动距离
     * 到达顶部或者底部时，解除滚动拦截，让 ScrollView 可以滚动
     */
    override fun onScrollChanged(horiz: Int, vert: Int, oldHoriz: Int, oldVert: Int) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert)

        // At either edge the parent may intercept again, so a fling that ends at the top or bottom
        // returns scrolling to the ScrollView.
        scrollY = vert
        if (vert == scrollRange || vert == 0) { // 捕获滚动和到达边缘的回调
            parent.requestDisallowInterceptTouchEvent(false)
        }
    }

    /**
     * EditText在 ScrollView 中的滑动冲突拦截
     * 1、ACTION_DOWN 时记录按压位置，并请求父布局不拦截事件
     * 2、其他事件根据 EditText 可滚动的方向、是否到达边缘以及手指相对按压位置的方向，决定是否让父布局拦截
     */
    fun interceptParentTouch() {
        // The listener returns false, so the EditText still gets every event for its cursor and
        // own scrolling.
        setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 记录按压位置
                    touchY = event.y
                    // 请求父布局不拦截事件
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }
                else -> {
                    // This branch wins whenever more text lies below, even if text lies above too.
                    // The bottom check below runs only when the view cannot scroll down.
                    if (canScrollVertically(1)) { // 可以向下滑动
                        // The comparison is with the point pressed on ACTION_DOWN, not with the
                        // previous move.
                        if (isAtTop() && event.y >= touchY) {
                            // 在顶部且手指向下滑动时，解除拦截，由 ScrollView 处理滚动
                            v.parent.requestDisallowInterceptTouchEvent(false)
                        } else {
                            // 否则由 EditText 优先滚动自身
                            v.parent.requestDisallowInterceptTouchEvent(true)
                        }
                    } else if (canScrollVertically(-1)) { // 可以向上滑动
                        if (isAtBottom() && event.y <= touchY) {
                            // 在底部且手指向上滑动时，解除拦截，由 ScrollView 处理滚动
                            v.parent.requestDisallowInterceptTouchEvent(false)
                        } else {
                            // 否则由 EditText 优先滚动自身
                            v.parent.requestDisallowInterceptTouchEvent(true)
                        }
                    } else { // 不能滑动的情况
                        // When the text fits, the view cannot scroll either way, so the parent
                        // gets every move.
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            // 继续传递监听到的事件
            return@setOnTouchListener false
        }
    }
}
