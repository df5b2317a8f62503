/*
 * Shows a single-column options picker when a main menu row is tapped. The row's MainMenu, found
 * in activity.menus by the tapped position, supplies the title, the string array of options and
 * the stored selectIndex. A PickerConfig carries these, plus text colors and wheel layout, into an
 * OptionsPicker. Only the first wheel gets items, and the stored index is applied once the wheels
 * are set up; then the picker is shown. The chosen option reaches OptionsSelectListener, which
 * forwards it together with the same MainMenu.
 */
package activity

import android.graphics.Color
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.contrarywind.view.WheelView
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import com.chad.library.adapter.base.listener.OnItemClickListener
import picker.FirstWheelSelectedListener
import picker.OptionsPicker
import picker.SecondWheelSelectedListener
import pickeroptions.PickerConfig
import wheeladapter.ListWheelAdapter

/**
 * Main menu item click listener
 *
 * @property activity MainActivity
 * @constructor
 */
class MainMenuItemClickListener(private val activity: MainActivity) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // menus is indexed by adapter position, so it must stay in the same order as the adapter's
        // rows.
        val item = activity.menus[i]
        val optionArray = activity.resources.getStringArray(activity.menus[i].optionsArrayId)
        val options = optionArray.asList()
        val selectIndex = activity.menus[i].selectIndex
        val listener = OptionsSelectListener(activity, item)

        // Picker configuration
        val config = PickerConfig(1)
        config.context = activity
        config.optionsSelectListener = listener
        config.unselectedTextColor = Color.LTGRAY
        config.selectedTextColor = Color.BLACK
        config.dividerType = WheelView.DividerType.WRAP
        config.lineSpacing = 2.0f
        config.visibleItemCount = 5
        config.title = activity.getString(item.titleId)
        // Only option1Index is set here; option2Index and option3Index keep whatever PickerConfig
        // gives them and are read back below.
        config.option1Index = selectIndex
        config.titleTextSize = 18
        config.contentTextSize = 14
        val picker = OptionsPicker<String>(config)

        // Only the first wheel gets items
        val wheels = picker.wheels
        wheels.firstItems = options
        // With the second and third lists null, the adapter branches below are skipped and both
        // wheels are hidden.
        wheels.secondItems = null
        wheels.thirdItems = null
        wheels.firstWheel.setAdapter(ListWheelAdapter(options))
        // The wheel starts at 0 here; the stored selectIndex is moved onto it further down.
        wheels.firstWheel.setCurrentItem(0)
        val secondItems = wheels.secondItems
        if (secondItems != null) {
            wheels.secondWheel.setAdapter(ListWheelAdapter(secondItems[0]))
        }
        wheels.secondWheel.setCurrentItem(wheels.secondWheel.currentItem)
        val thirdItems = wheels.thirdItems
        if (thirdItems != null) {
            wheels.thirdWheel.setAdapter(ListWheelAdapter(thirdItems[0][0]))
        }
        wheels.thirdWheel.setCurrentItem(wheels.thirdWheel.currentItem)
        wheels.firstWheel.setIsOptions(true)
        wheels.secondWheel.setIsOptions(true)
        wheels.thirdWheel.setIsOptions(true)
        if (wheels.secondItems == null) {
            wheels.secondWheel.visibility = View.GONE
        } else {
            wheels.secondWheel.visibility = View.VISIBLE
        }
        if (wheels.thirdItems == null) {
            wheels.thirdWheel.visibility = View.GONE
        } else {
            wheels.thirdWheel.visibility = View.VISIBLE
        }
        wheels.firstWheelListener = FirstWheelSelectedListener(wheels)
        wheels.secondWheelListener = SecondWheelSelectedListener(wheels)
        // The first wheel's selection listener is attached only when the wheels are linked.
        if (options != null && wheels.linked) {
            wheels.firstWheel.setOnItemSelectedListener(wheels.firstWheelListener)
        }

        // Apply the initial selection
        val selectWheels = picker.wheels
        if (selectWheels != null) {
            val pickerConfig = picker.config
            val option1 = pickerConfig.option1Index
            val option2 = pickerConfig.option2Index
            val option3 = pickerConfig.option3Index
            // For linked wheels only the first wheel is moved, since the second and third lists
            // are null. For unlinked wheels all three are set, hidden ones included. For example,
            // options A, B and C with selectIndex 2 leave the first wheel on C.
            if (selectWheels.linked) {
                if (selectWheels.firstItems != null) {
                    selectWheels.firstWheel.setCurrentItem(option1)
                }
                val linkedSecondItems = selectWheels.secondItems
                if (linkedSecondItems != null) {
                    selectWheels.secondWheel.setAdapter(ListWheelAdapter(linkedSecondItems[option1]))
                    selectWheels.secondWheel.setCurrentItem(option2)
                }
                val linkedThirdItems = selectWheels.thirdItems
                if (linkedThirdItems != null) {
                    selectWheels.thirdWheel.setAdapter(ListWheelAdapter(linkedThirdItems[option1][option2]))
                    selectWheels.thirdWheel.setCurrentItem(option3)
                }
            } else {
                selectWheels.firstWheel.setCurrentItem(option1)
                selectWheels.secondWheel.setCurrentItem(option2)
                selectWheels.thirdWheel.setCurrentItem(option3)
            }
        }

        // Show as a dialog, or attach to the parent view
        if (picker.isDialog()) {
            picker.dialog?.show()
        } else if (!picker.isShowing()) {
            picker.shown = true
            picker.config.parentView.addView(picker.rootView)
            if (picker.animationEnabled) {
                picker.contentContainer.startAnimation(picker.inAnimation)
            }
            picker.rootView.requestFocus()
        }
    }
}
