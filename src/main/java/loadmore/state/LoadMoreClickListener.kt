/*
 * Retries loading through its LoadMoreController when the load-more row is tapped after a failure
 * or a completed page. A tap during Loading or End, or with a null status, has no effect.
 */
package loadmore.state

import android.view.View
import com.chad.library.adapter.base.loadmore.LoadMoreStatus

/**
 * Load more click listener.
 *
 * 加载更多的点击监听
 *
 * @property owner LoadMoreController
 * @constructor
 */
class LoadMoreClickListener(private val owner: LoadMoreController) : View.OnClickListener {
    override fun onClick(v: View?) {
        val status: LoadMoreStatus? = owner.status
        if (status === LoadMoreStatus.Fail) {
            owner.retry()
        } else if (status === LoadMoreStatus.Complete) {
            owner.retry()
        }
    }
}
