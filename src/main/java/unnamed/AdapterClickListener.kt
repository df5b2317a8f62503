/*
 * Forwards RecyclerView item clicks from a BaseQuickAdapter by type code. Type 0 calls the
 * adapter's item click listener with the holder's current position.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AdapterClickListener(val type: Int, val target: Any, val viewHolder: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (this.type) {
            0 -> {
                val adapterPosition = (this.viewHolder as BaseViewHolder).adapterPosition
                // With NO_POSITION, such as after the item was removed, the click is dropped, and
                // so is a click when no listener is set.
                if (adapterPosition != RecyclerView.NO_POSITION) (this.target as BaseQuickAdapter<*, *>).let { it.getOnItemClickListener()?.onItemClick(it, view!!, adapterPosition) }
            }
            1 -> {
                // 只读取位置，不分发点击事件
                (this.viewHolder as BaseViewHolder).adapterPosition
            }
            else -> throw NullPointerException()
        }
    }
}
