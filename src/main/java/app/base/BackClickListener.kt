/*
 * Closes the given activity whenever the view it is attached to is clicked.
 */
package app.base

import android.view.View

import com.valtelio.rcc.smartcontrol.base.BaseActivity

/**
 * 返回键点击事件
 */
class BackClickListener(val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
