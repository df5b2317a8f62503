/*
 * Grows a view to full size: two animators take scaleX and scaleY from startScale to 1 over 300
 * ms, slowing at the end. They are separate, so the caller must run both. The default of 0.5
 * starts the view at half size.
 */
package animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * Scale animator factory
 *
 * @param startScale Float
 * @constructor
 */
class ScaleAnimatorFactory constructor(private val startScale: Float = 0.5f) : AnimatorFactory {
    override fun createAnimators(view: View): Array<Animator> {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", startScale, 1f)
        scaleX.duration = 300
        scaleX.interpolator = DecelerateInterpolator()
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", startScale, 1f)
        scaleY.duration = 300
        scaleY.interpolator = DecelerateInterpolator()
        return arrayOf(scaleX, scaleY)
    }
}
