/*
 * Makes upstream subscription run on the RxJava io scheduler and downstream delivery happen on the
 * Android main thread, for use with compose. apply builds the subscribe-on and observe-on
 * operators directly and checks their arguments itself.
 */
package app.schedule

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.internal.operators.observable.ObservableObserveOn
import io.reactivex.internal.operators.observable.ObservableSubscribeOn
import io.reactivex.schedulers.Schedulers

/**
 * 绑定
 */
class IoMainTransformer : ObservableTransformer<Any?, Any?> {
    val ioScheduler: Scheduler = Schedulers.io()
    /**
     * The elvis throw turns a missing main-thread scheduler into an immediate NullPointerException
     * when the transformer is built.
     */
    val mainScheduler: Scheduler = AndroidSchedulers.mainThread() ?: throw NullPointerException("scheduler == null")

    override fun apply(upstream: Observable<Any?>): ObservableSource<Any?> {
        // 在 io 线程订阅，在主线程观察
        ObjectHelper.requireNonNull(ioScheduler, "scheduler is null")
        val subscribed = ObservableSubscribeOn(upstream, ioScheduler)
        val bufferSize = Flowable.bufferSize()
        ObjectHelper.requireNonNull(mainScheduler, "scheduler is null")
        ObjectHelper.verifyPositive(bufferSize, "bufferSize")
        // false means an error waits behind items already queued, and the buffer size is
        // Flowable's shared default, which verifyPositive rejects if it is not above zero.
        return ObservableObserveOn(subscribed, mainScheduler, false, bufferSize)
    }
}
