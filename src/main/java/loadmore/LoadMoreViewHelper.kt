package loadmore

import android.view.View
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Load more view helper.
 *
 * 加载更多的View助手
 */
abstract class LoadMoreViewHelper {

    /**
     * Shows exactly one of the four state views and hides the other three, so all four getters
     * must return a view for every holder. Open, so subclasses may change this mapping.
     */
    open fun updateState(holder: BaseViewHolder, state: LoadMoreStatus) {
        when (state) {
            LoadMoreStatus.Loading -> {
                //显示加载中条目
                setViewVisible(getLoadingView(holder), true)
                setViewVisible(getLoadCompleteView(holder), false)
                setViewVisible(getLoadFailView(holder), false)
                setViewVisible(getLoadEndView(holder), false)
            }
            // Complete shows only the load-complete view.
            LoadMoreStatus.Complete -> {
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getLoadCompleteView(holder), true)
                setViewVisible(getLoadFailView(holder), false)
                setViewVisible(getLoadEndView(holder), false)
            }
            LoadMoreStatus.Fail -> {
                //显示加载失败条目
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getLoadCompleteView(holder), false)
                setViewVisible(getLoadFailView(holder), true)
                setViewVisible(getLoadEndView(holder), false)
            }
            LoadMoreStatus.End -> {
                //显示加载结束条目
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getLoadCompleteView(holder), false)
                setViewVisible(getLoadFailView(holder), false)
                setViewVisible(getLoadEndView(holder), true)
            }
        }
    }

    /**
     * Get the loading view.
     *
     * 获取加载中的View
     *
     * @param holder BaseViewHolder
     * @return View
     */
    abstract fun getLoadingView(holder: BaseViewHolder): View

    /**
     * Get the load complete view.
     *
     * 获取加载完成的View
     *
     * @param holder BaseViewHolder
     * @return View
     */
    abstract fun getLoadCompleteView(holder: BaseViewHolder): View

    /**
     * Get the load end view.
     *
     * 加载结束的view
     *
     * @param holder BaseViewHolder
     * @return View
     */
    abstract fun getLoadEndView(holder: BaseViewHolder): View

    /**
     * Get the load fail view.
     *
     * 获取加载失败的View
     *
     * @param holder BaseViewHolder
     * @return View
     */
    abstract fun getLoadFailView(holder: BaseViewHolder): View

    /**
     * GONE rather than INVISIBLE, so hidden state views collapse instead of leaving blank space in
     * the row.
     */
    fun setViewVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
