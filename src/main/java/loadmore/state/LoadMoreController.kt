/*
 * Holds the current load-more status, which LoadMoreClickListener reads to decide on a retry, and
 * a view helper; both start null.
 */
package loadmore.state

import loadmore.LoadMoreViewHelper
import com.chad.library.adapter.base.loadmore.LoadMoreStatus

/**
 * Load more controller.
 *
 * 加载更多的controller
 */
open class LoadMoreController {

    var status: LoadMoreStatus? = null
    var helper: LoadMoreViewHelper? = null

    // Always throws.
    fun retry() {
        throw NullPointerException()
    }
}
