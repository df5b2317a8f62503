/* Stand-in for the options picker library (not served): a bottom panel with a title, up to three wheels, cancel and confirm. */
package picker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.contrarywind.view.WheelView
import pickeroptions.PickerConfig
import wheeladapter.ListWheelAdapter

class OptionsPicker<T>(val config: PickerConfig) {
    private val context: Context = config.context!!

    val wheels = PickerWheels<T>(context)
    var dialog: Dialog? = null
    var shown = false
    val animationEnabled = true
    val inAnimation: Animation = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
    ).apply { duration = 300 }
    val contentContainer = LinearLayout(context)
    val rootView = FrameLayout(context)

    init {
        val header = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        val cancel = Button(context).apply { text = "取消"; setOnClickListener { dismiss() } }
        val title = TextView(context).apply {
            text = config.title
            textSize = config.titleTextSize.toFloat()
            gravity = Gravity.CENTER
        }
        val confirm = Button(context).apply {
            text = "确定"
            setOnClickListener {
                config.optionsSelectListener?.onOptionsSelect(
                    wheels.firstWheel.currentItem, wheels.secondWheel.currentItem, wheels.thirdWheel.currentItem, it
                )
                dismiss()
            }
        }
        header.addView(cancel)
        header.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        header.addView(confirm)
        val row = LinearLayout(context)
        for (wheel in listOf(wheels.firstWheel, wheels.secondWheel, wheels.thirdWheel)) {
            // Every row gets selectedTextColor here, while the library draws the centre row in the
            // selected colour and the other rows in the unselected one.
            wheel.textColor = config.selectedTextColor
            wheel.textSize = config.contentTextSize.toFloat()
            row.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        contentContainer.orientation = LinearLayout.VERTICAL
        contentContainer.setBackgroundColor(Color.WHITE)
        contentContainer.isClickable = true
        contentContainer.addView(header)
        contentContainer.addView(row)
        rootView.setBackgroundColor(Color.argb(0x66, 0, 0, 0))
        rootView.isFocusable = true
        rootView.setOnClickListener { dismiss() }
        rootView.addView(contentContainer, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        ))
    }

    fun isDialog() = dialog != null

    fun isShowing() = shown

    /**
     * Removes the panel at once, while the library's dismiss first plays an out animation and
     * removes the panel when it ends.
     */
    fun dismiss() {
        (rootView.parent as? ViewGroup)?.removeView(rootView)
        shown = false
    }
}

class PickerWheels<T>(context: Context) {
    var firstItems: List<T>? = null
    var secondItems: List<List<T>>? = null
    var thirdItems: List<List<List<T>>>? = null
    val firstWheel = WheelView(context)
    val secondWheel = WheelView(context)
    val thirdWheel = WheelView(context)
    var firstWheelListener: WheelView.OnItemSelectedListener? = null
    var secondWheelListener: WheelView.OnItemSelectedListener? = null
    var linked = true
}

/** In a linked picker, a new first row refills the lower wheels. */
class FirstWheelSelectedListener<T>(private val wheels: PickerWheels<T>) : WheelView.OnItemSelectedListener {
    override fun onItemSelected(index: Int) {
        wheels.secondItems?.let {
            wheels.secondWheel.setAdapter(ListWheelAdapter(it[index]))
            wheels.secondWheel.setCurrentItem(0)
        }
        wheels.thirdItems?.let {
            wheels.thirdWheel.setAdapter(ListWheelAdapter(it[index][0]))
            wheels.thirdWheel.setCurrentItem(0)
        }
    }
}

class SecondWheelSelectedListener<T>(private val wheels: PickerWheels<T>) : WheelView.OnItemSelectedListener {
    override fun onItemSelected(index: Int) {
        wheels.thirdItems?.let {
            wheels.thirdWheel.setAdapter(ListWheelAdapter(it[wheels.firstWheel.currentItem][index]))
            wheels.thirdWheel.setCurrentItem(0)
        }
    }
}
