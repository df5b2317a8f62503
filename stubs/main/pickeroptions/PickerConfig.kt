/* Stand-in for the options picker library (not served): what a picker shows and where. */
package pickeroptions

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.contrarywind.view.WheelView
import pickerlistener.OnOptionsSelectListener

class PickerConfig(val type: Int) {
    /** Setting an activity also puts the picker over that activity's content. */
    var context: Context? = null
        set(value) {
            field = value
            (value as? Activity)?.let { parentView = it.findViewById(android.R.id.content) }
        }
    lateinit var parentView: ViewGroup
    var optionsSelectListener: OnOptionsSelectListener? = null
    var unselectedTextColor = 0
    var selectedTextColor = 0
    var dividerType = WheelView.DividerType.FILL
    var lineSpacing = 1.6f
    var visibleItemCount = 7
    var title = ""
    var option1Index = 0
    var option2Index = 0
    var option3Index = 0
    var titleTextSize = 18
    var contentTextSize = 18
}
