/*
 * Switches the title's text color at a threshold of the transition percent. Each four-argument
 * override picks between the inherited a_4 and b_3 by comparing percent with changePercent, and
 * the two overrides choose in opposite order.
 */
package com.velnelin.fastkitty.widget

import android.content.Context

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/*
 * 类名: ColorFlipPagerTitleView
 * 描述: 颜色切换的SimplePagerTitleView
 */
class ColorFlipPagerTitleView(context: Context) :
    SimplePagerTitleView(context) {
    /**
     * Threshold for the switch. With the default 0.5, a percent of 0.49 keeps the earlier color
     * and 0.5 switches.
     */
    var changePercent = 0.5f // 颜色改变的百分比

    /**
     * The empty bodies mean the superclass versions of these two-argument overloads do not run.
     */
    override fun a(index: Int, totalCount: Int) {}

    override fun b(index: Int, totalCount: Int) {}

    override fun a(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
        // A percent equal to the threshold counts as reached.
        if (percent >= changePercent) {
            setTextColor(a_4)
        } else {
            setTextColor(b_3)
        }
    }

    override fun b(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
        if (percent >= changePercent) {
            setTextColor(b_3)
        } else {
            setTextColor(a_4)
        }
    }

}
