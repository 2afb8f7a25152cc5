/*
 * A RelativeLayout that clips both its own drawing and its children to a rounded rectangle
 * covering its full size, with the corner radius and an on/off switch read from XML attributes.
 * onSizeChanged keeps bounds in step with the view's size, and buildClipPath turns bounds and
 * radius into one shared Path. draw and dispatchDraw each pick a clip or layer strategy by API
 * level.
 */
package com.velnelin.fastkitty.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.velnelin.fastkitty.R

/**
 * 圆角的ViewGroup
 */
class RoundRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private val path = Path()
    /**
     * With the DST_IN mode set in init, drawing the path with this paint keeps only the layer
     * pixels that lie inside the path.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Stays empty until the first onSizeChanged, so anything drawn before then is clipped to an
     * empty area.
     */
    private val bounds = RectF()
    private val roundEnabled: Boolean
    private var radius: Float

    /**
     * 设置实际的圆角弧度
     * @param radius 圆角弧度
     */
    fun setRadius(radius: Float) {
        this.radius = radius
        // postInvalidate schedules the redraw on the UI thread, so this can be called from any
        // thread, and the new radius takes effect at the next buildClipPath.
        postInvalidate()
    }

    /**
     * 使用saveLayer并以DST_IN模式绘制圆角
     * @param canvas
     */
    private fun dispatchDrawWithLayer(canvas: Canvas) {
        // The layer first collects the children, then the DST_IN path erases everything outside
        // the rounded rect, and restore composites what is left back onto the canvas.
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG)
        super.dispatchDraw(canvas)
        //用DST_IN模式绘制圆角path，去掉圆角外的内容
        canvas.drawPath(buildClipPath(), paint)
        canvas.restore()
    }

    /**
     * 使用clipPath裁剪，无需saveLayer
     * @param canvas
     */
    private fun dispatchDrawWithClip(canvas: Canvas) {
        canvas.save()
        canvas.clipPath(buildClipPath())
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    private fun drawWithLayer(canvas: Canvas) {
        if (roundEnabled) {
            canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG)
            super.draw(canvas)
            //用DST_IN模式绘制圆角path，去掉圆角外的内容
            canvas.drawPath(buildClipPath(), paint)
            canvas.restore()
        } else {
            super.draw(canvas)
        }
    }

    private fun drawWithClip(canvas: Canvas) {
        if (roundEnabled) {
            canvas.save()
            canvas.clipPath(buildClipPath())
            super.draw(canvas)
            canvas.restore()
        } else {
            super.draw(canvas)
        }
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout)
        //索引1为圆角弧度，索引0为是否启用圆角
        radius = typedArray.getDimension(1, 0f)
        roundEnabled = typedArray.getBoolean(0, true)
        typedArray.recycle()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    //API 28及以上使用clipPath，其余版本使用saveLayer
    override fun dispatchDraw(canvas: Canvas) {
        if (!roundEnabled) {
            super.dispatchDraw(canvas)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dispatchDrawWithClip(canvas)
        } else {
            dispatchDrawWithLayer(canvas)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        // super.draw also calls dispatchDraw, so with rounding enabled the children pass through
        // both the draw clip and the dispatchDraw clip, while the background is covered by the
        // draw clip alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            drawWithClip(canvas)
        } else {
            drawWithLayer(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds[0f, 0f, w.toFloat()] = h.toFloat()
    }

    /**
     * 构建裁剪区域Path
     */
    private fun buildClipPath(): Path {
        // For a 200 by 100 view with radius 20, the path is the rect 0,0 to 200,100 with 20-pixel
        // corner arcs, and a radius of 0 gives a plain rectangle.
        path.reset()
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        return path
    }
}
