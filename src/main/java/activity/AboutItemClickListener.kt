/*
 * Opens a screen for a tapped row of the about list, chosen by position. Row 0 starts
 * DescriptionListActivity. Rows 1 and 2 start WebViewActivity with a title and a fixed page
 * address in the extras. Any other position does nothing.
 */
package activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valtelio.rcc.smartcontrol.activity.AboutActivity
import com.valtelio.rcc.smartcontrol.activity.DescriptionListActivity
import com.valtelio.rcc.smartcontrol.activity.WebViewActivity
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * About item click listener
 *
 * 关于Item点击监听
 *
 * @property activity AboutActivity
 * @property items List<String>
 * @constructor
 */
class AboutItemClickListener(
    private val activity: AboutActivity,
    private val items: List<String>
) :
    OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        when (i) {
            0 -> {
                // No extras are sent for row 0.
                with(activity) { startActivity(Intent(this, DescriptionListActivity::class.java)) }
            }
            1 -> {
                val bundle = Bundle()
                // The toolbar title is the tapped row's own text, so items must hold at least i +
                // 1 entries. The bar_title and web_url keys must match the ones WebViewActivity
                // reads.
                bundle.putString("bar_title", items[i])
                bundle.putString("web_url", "http://protocol.example/ws/protocol/CarControllerUser.html")
                with(activity) {
                    startActivity(Intent(this, WebViewActivity::class.java).also { it.putExtras(bundle) })
                }
            }
            2 -> {
                val bundle = Bundle()
                bundle.putString("bar_title", items[i])
                bundle.putString("web_url", "http://protocol.example/ws/protocol/CarControllerPrivacy.html")
                with(activity) {
                    startActivity(Intent(this, WebViewActivity::class.java).also { it.putExtras(bundle) })
                }
            }
        }
    }
}
