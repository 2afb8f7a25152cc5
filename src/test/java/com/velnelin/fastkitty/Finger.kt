package com.velnelin.fastkitty

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A finger's tap at the middle of [view], through its window: a touch down and up at that place, so it
 * reaches the view only where a finger could (shown, with a size, inside the window, on top there).
 */
fun tap(view: View) {
    val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)
    shadowOf(Looper.getMainLooper()).idle() // a frame that is due lays the window out
    val root = view.rootView
    val at = IntArray(2)
    view.getLocationInWindow(at)
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f
    check(view.isShown && view.width > 0 && view.height > 0) { "$name is not shown or has no size" }
    check(x in 0f..root.width.toFloat() && y in 0f..root.height.toFloat()) { "$name lies outside its window at ($x, $y)" }
    check(showsSomething(view)) { "$name shows no word or mark" }
    // The activity's own window, or one of its dialogs, takes the touch only with no later dialog over it.
    val activity = activityOf(view.context)
    val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing && activityOf(it.context) === activity }
    val own = dialogs.indexOfLast { it.window?.decorView === root }
    if (own >= 0 || root === activity?.window?.decorView) {
        check(own == dialogs.size - 1) { "$name lies under ${dialogs.last().javaClass.simpleName}" }
    }
    val t = SystemClock.uptimeMillis()
    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/** A word or a picture a finger can aim at: a bare touch area (a cover) counts by what lies under it. */
private fun showsSomething(view: View): Boolean = when {
    !view.isShown -> false
    view is CompoundButton -> true // a switch or a box draws its own mark
    view is TextView -> view.text.isNotBlank()
    view is ViewGroup -> (0 until view.childCount).any { showsSomething(view.getChildAt(it)) }
    !bare(view) -> true
    else -> (view.parent as ViewGroup).let { parent ->
        val area = Rect().also { view.getHitRect(it) }
        (0 until parent.childCount).map { parent.getChildAt(it) }
            .any { !bare(it) && Rect().also(it::getHitRect).intersect(area) && showsSomething(it) }
    }
}

private fun bare(view: View) =
    view.background == null && (view.javaClass == View::class.java || view is ImageView && view.drawable == null)

private tailrec fun activityOf(context: Context): Activity? =
    if (context is Activity) context else if (context is ContextWrapper) activityOf(context.baseContext) else null
