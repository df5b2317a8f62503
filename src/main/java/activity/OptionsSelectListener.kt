/*
 * Receives the picker's selection and hands the first wheel's index, together with the MainMenu
 * the picker was built for, to MainActivity.sendMenuSetting. The second and third indexes are
 * ignored, since that picker shows one column.
 */
package activity

import android.view.View
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import com.valtelio.rcc.smartcontrol.bean.MainMenu
import app.log.Logger
import pickerlistener.OnOptionsSelectListener

/**
 * Options select listener
 *
 * @property activity MainActivity
 * @property menu MainMenu
 * @constructor
 */
class OptionsSelectListener(private val activity: MainActivity, private val menu: MainMenu) :
    OnOptionsSelectListener {
    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
        Logger.debug("选中的项 $options1")
        MainActivity.sendMenuSetting(activity, menu, options1)
    }
}
