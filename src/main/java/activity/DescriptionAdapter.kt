/*
 * Binds each string item to the item_title view of a row built from layoutResId, so the rows show
 * the strings in data, in order.
 */
package activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtelio.rcc.smartcontrol.R

/**
 * Description adapter.
 *
 * 功能说明适配器
 *
 * @param list List<String>
 * @constructor
 */
class DescriptionAdapter constructor(list: List<String>, layoutResId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.item_title, item)
    }
}
