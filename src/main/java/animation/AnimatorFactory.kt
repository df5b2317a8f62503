package animation

import android.animation.Animator
import android.view.View

/**
 * Animator factory.
 *
 * Creates the animators to run on a view.
 */
interface AnimatorFactory {
    /**
     * Each implementation returns new, unstarted animators bound to the given view.
     */
    fun createAnimators(view: View): Array<Animator>
}
