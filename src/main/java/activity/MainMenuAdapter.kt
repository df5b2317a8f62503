/*
 * Binds a MainMenu item to its row. The title text comes from the titleId string resource, the
 * iconId drawable sits above the text, and status sets the selected state.
 */
package activity

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import com.valtelio.rcc.smartcontrol.bean.MainMenu
import androidx.core.content.ContextCompat

/**
 * Main menu adapter
 *
 * @property activity MainActivity
 * @param data List<MainMenu>
 * @constructor
 */
class MainMenuAdapter constructor(
    private val activity: MainActivity,
    layoutResId: Int,
    data: MutableList<MainMenu>
) : BaseQuickAdapter<MainMenu, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: MainMenu) {
        helper.setText(R.id.menu_item_title, item.titleId)
        val title = helper.getView<TextView>(R.id.menu_item_title)
        val drawable = ContextCompat.getDrawable(activity, item.iconId)
        // When the drawable cannot be loaded, the title keeps whatever compound drawables it
        // already had.
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
            // minimum width and height.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            title.setCompoundDrawables(null, drawable, null, null)
        }
        title.isSelected = item.status
    }
}
