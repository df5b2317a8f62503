package loadmore.state

import loadmore.LoadMoreViewHelper

/**
 * Load more holder.
 *
 * 加载更多的holder
 */
open class LoadMoreHolder {
    /**
     * Null until assigned; nothing in this class sets it.
     */
    var viewHelperHolder: LoadMoreViewHelper? = null
}
