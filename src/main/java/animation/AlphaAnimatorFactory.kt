/*
 * Fades a view in by animating alpha from startAlpha to fully opaque over 300 ms at a constant
 * rate. With the default of 0, the view starts invisible.
 */
package animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Alpha Animator Factory
 *
 * @param startAlpha Float
 * @constructor
 */
class AlphaAnimatorFactory constructor(private val startAlpha: Float = 0.0f) : AnimatorFactory {
    override fun createAnimators(view: View): Array<Animator> {
        val animator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1F)
        animator.duration = 300
        animator.interpolator = LinearInterpolator()
        return arrayOf(animator)
    }
}
