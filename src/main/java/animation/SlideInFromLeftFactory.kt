/*
 * Slides a view in from the left, starting one root view width to the left of its place and
 * settling there over 400 ms with strong deceleration.
 */
package animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * Slide in from left factory.
 */
class SlideInFromLeftFactory : AnimatorFactory {
    override fun createAnimators(view: View): Array<Animator> {
        val animator = ObjectAnimator.ofFloat(
            view, "translationX", -view.rootView.width.toFloat(), 0F
        )
        animator.duration = 400
        animator.interpolator = DecelerateInterpolator(1.8f)
        return arrayOf(animator)
    }
}
