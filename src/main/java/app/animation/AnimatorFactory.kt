/*
 * Supplies nullable animators that show or hide a given view.
 */
package app.animation

import android.animation.Animator
import android.view.View

interface AnimatorFactory {
    fun createShowAnimator(view: View): Animator?
    fun createHideAnimator(view: View): Animator?
}
