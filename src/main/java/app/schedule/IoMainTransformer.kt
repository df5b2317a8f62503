package app.schedule

import checks.Preconditions
import mainthread.MainThreadSchedulers
import operators.ObserveOnObservable
import operators.SubscribeOnObservable
import reactive.ApiObservable
import reactive.ApiScheduler
import reactive.ApiSource
import reactive.ApiStream
import reactive.ApiTransformer
import schedulers.IoSchedulers

/**
 * 绑定
 */
class IoMainTransformer : ApiTransformer {
    val ioScheduler: ApiScheduler = IoSchedulers.ioScheduler
    /**
     * Throws when the transformer is constructed if no main-thread scheduler exists, instead of
     * failing later inside apply.
     */
    val mainScheduler: ApiScheduler = MainThreadSchedulers.mainScheduler ?: throw NullPointerException("scheduler == null")

    override fun apply(upstream: ApiObservable): ApiSource {
        // 在 io 线程订阅，在主线程观察
        val scheduler = ioScheduler
        Preconditions.requireNonNull(scheduler, "scheduler is null")
        // Subscription work runs on the io scheduler, and the wrapper below delivers results on
        // the main scheduler.
        val subscribed = SubscribeOnObservable(upstream, scheduler)
        val observeOnScheduler = mainScheduler
        val bufferSize = ApiStream.bufferSize
        Preconditions.requireNonNull(observeOnScheduler, "scheduler is null")
        Preconditions.verifyPositive(bufferSize, "bufferSize")
        return ObserveOnObservable(subscribed, observeOnScheduler, false, bufferSize)
    }
}
