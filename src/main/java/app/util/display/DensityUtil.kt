package app.util.display

import android.content.Context

/**
 * dp 转 px 的工具类
 */
object DensityUtil {
    /**
     * dp 转 px
     */
    fun dpToPx(context: Context, dpVale: Float) = dpVale * context.resources.displayMetrics.density

    /**
     * dip 转 px
     */
    fun dipToPx(context: Context, dpVale: Float) = dpVale * context.resources.displayMetrics.density
}
