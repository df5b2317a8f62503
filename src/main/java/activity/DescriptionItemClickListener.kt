/*
 * Opens FunctionDescriptionActivity for a tapped row of the function description list, passing the
 * row's text and its position in the extras.
 */
package activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valtelio.rcc.smartcontrol.activity.DescriptionListActivity
import com.valtelio.rcc.smartcontrol.activity.FunctionDescriptionActivity
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * Description item click listener.
 *
 * 功能说明Item点击监听
 */
class DescriptionItemClickListener(
    private val activity: DescriptionListActivity,
    private val items: List<String>
) :
    OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        val bundle = Bundle()
        bundle.putString("function_description_of_brand", items[i])
        // The row position itself is sent, so the receiving screen depends on the list order;
        // moving an entry changes the index it gets.
        bundle.putInt("function_description_of_img", i)
        with(activity) {
            startActivity(Intent(this, FunctionDescriptionActivity::class.java).also { it.putExtras(bundle) })
        }
    }
}
