/*
 * Converts dp to pixels using system display metrics; the Int version truncates, so 10 dp at
 * density 2.75 gives 27.
 */
package app.netutil

import android.content.res.Resources
import android.util.TypedValue

fun dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
}

fun dpToPxInt(dp: Int): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()
}
