/*
 * Draws a small filled triangle pointing up in a fixed color. The view measures itself to the
 * triangle's size whatever the parent asks.
 */
package com.velnelin.fastkitty.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.util.display.DensityUtil

class SharpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var triangleWidth = 0
    private var triangleHeight = 0

    init {
        initDimensions()
    }

    private fun initDimensions() {
        // toInt truncates both sizes to whole pixels.
        triangleWidth = DensityUtil.dpToPx(context, 10f).toInt()
        triangleHeight = DensityUtil.dpToPx(context, 6f).toInt()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = Paint()
        paint.color = Color.parseColor("#525878")
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        // The base runs along the bottom edge from (0, h) to (w, h) and the apex sits at (w / 2,
        // 0). With w 20 and h 12 the apex is at (10, 0), and for an odd width the integer division
        // drops half a pixel.
        val path = Path().apply {
            moveTo(0F, triangleHeight.toFloat())
            lineTo(triangleWidth.toFloat(), triangleHeight.toFloat())
            lineTo((triangleWidth / 2).toFloat(), 0F)
            close()
        }
        canvas?.drawPath(path, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Overrides the size computed by super, so padding and layout_width or layout_height
        // values have no effect on the measured size.
        setMeasuredDimension(triangleWidth, triangleHeight)
    }
}
