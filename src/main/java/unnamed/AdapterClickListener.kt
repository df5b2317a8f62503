package unnamed

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AdapterClickListener(val type: Int, val target: Any, val viewHolder: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (this.type) {
            0 -> {
                val adapterPosition = (this.viewHolder as BaseViewHolder).adapterPosition
                if (adapterPosition != -1) (this.target as BaseQuickAdapter<*, *>).let { it.getOnItemClickListener()?.onItemClick(it, view!!, adapterPosition + 0) }
            }
            1 -> {
                // 只读取位置，不分发点击事件
                (this.viewHolder as BaseViewHolder).adapterPosition
            }
            else -> throw NullPointerException()
        }
    }
}
