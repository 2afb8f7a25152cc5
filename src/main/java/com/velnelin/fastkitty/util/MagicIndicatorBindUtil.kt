/*
 * Connects a MagicIndicator to a ViewPager: a helper of type a is built on the indicator, and a
 * page-change listener forwards scroll offsets to the indicator and each selected position to both
 * the indicator and the helper. The listener's only state is whether the pager is idle, and that
 * flag decides whether the helper's c call runs on a selection.
 */
package com.velnelin.fastkitty.util

import androidx.viewpager.widget.ViewPager
import j.a.a.a.a
import net.lucode.hackware.magicindicator.MagicIndicator

object MagicIndicatorBindUtil {
    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager) {
        val helper = a(magicIndicator)
        helper.a(magicIndicator)
        helper.d(150)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private var isIdle = true
            override fun onPageScrollStateChanged(state: Int) {
                isIdle = state == ViewPager.SCROLL_STATE_IDLE
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                if (isIdle) {
                    helper.c(position)
                }
                magicIndicator.b(position)
                // Any failure of this reflective write is printed and ignored, and the indicator
                // has already received the position by then.
                try {
                    // Writes the selected position straight into the helper's private field
                    val field = a::class.java.getDeclaredField("c")
                    field.isAccessible = true
                    field[helper] = position
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
