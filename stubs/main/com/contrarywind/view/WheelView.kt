/* Stand-in for the options picker library (com.contrarywind / picker, not served): one wheel of the picker. */
package com.contrarywind.view

import android.content.Context
import android.widget.NumberPicker
import wheeladapter.ListWheelAdapter

class WheelView(context: Context) : NumberPicker(context) {

    enum class DividerType { FILL, WRAP }

    interface OnItemSelectedListener {
        fun onItemSelected(index: Int)
    }

    val currentItem: Int
        get() = value

    fun setAdapter(adapter: ListWheelAdapter<*>) {
        displayedValues = null
        minValue = 0
        maxValue = maxOf(0, adapter.labels.size - 1)
        if (adapter.labels.isNotEmpty()) displayedValues = adapter.labels
    }

    fun setCurrentItem(index: Int) {
        value = index
    }

    /** An options wheel stops at its first and last rows. */
    fun setIsOptions(isOptions: Boolean) {
        wrapSelectorWheel = !isOptions
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        setOnValueChangedListener { _, _, newValue -> listener?.onItemSelected(newValue) }
    }
}
