/*
 * Presenter base that holds its view by SoftReference, with no-op lifecycle hooks for subclasses
 * to override.
 */
package app.base

import java.lang.ref.SoftReference

abstract class BasePresenter<T : PresenterView>(view: T) {
    var viewRef = SoftReference<T>(view)

    open fun onStart() {}

    open fun onStop() {}

    open fun release() {}

    open fun onPause() {

    }
}
