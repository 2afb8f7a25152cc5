/*
 * Tracks keyboard show and hide by re-measuring a view on every global layout pass, by default the
 * activity's content view. Each pass compares the view height and an estimated keyboard height
 * with the values from the previous pass. When either has changed, it reports the keyboard height
 * from AppEnvInfo to the abstract callback. The listener is added at construction and removed only
 * by the ON_DESTROY handler, so the subclass must be added to the activity's lifecycle.
 */
package com.velnelin.fastkitty.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.netutil.AppEnvInfo

/**
 * 监听键盘变化
 */
abstract class KeyboardChangeObserver(
    private var activity: Activity?,
    private var view: View? = activity?.findViewById(android.R.id.content)
) :
    LifecycleObserver {

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        view?.let {
            //包含了状态栏区域
            val resultRect =
                Rect()
            // decorView is assigned in a later init block, but the listener only runs on later
            // layout passes, so by then it is already set.
            decorView?.getWindowVisibleDisplayFrame(resultRect)
            // Example: a view height of 2000 and a frame bottom of 1200 give 800. This value only
            // detects change; the reported height comes from AppEnvInfo.
            val keyboardHeight: Int =
                it.height - resultRect.bottom
            if (lastViewHeight != it.height || keyboardHeight != lastKeyboardHeight) {
                activity?.let { activity ->
                    val appKeyboardHeight = AppEnvInfo.instance.getKeyboardHeight(activity)
                    // Any nonzero height from AppEnvInfo counts as open, whatever the local
                    // estimate says.
                    keyboardOpen = appKeyboardHeight != 0
                    onKeyboardStateChanged(keyboardOpen, appKeyboardHeight)
                    lastViewHeight = it.height
                    lastKeyboardHeight = keyboardHeight
                }
            }
        }
    }

    init {
        view?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    var keyboardOpen: Boolean = false
        private set
    private var lastViewHeight = 0
    private var lastKeyboardHeight = 0
    private var decorView: View? = null

    init {
        decorView = activity?.window?.decorView
    }

    /**
     * Without this lifecycle event the listener stays attached and keeps the activity referenced.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        activity = null
        decorView = null
    }

    abstract fun onKeyboardStateChanged(visible: Boolean, keyboardHeight: Int)
}
