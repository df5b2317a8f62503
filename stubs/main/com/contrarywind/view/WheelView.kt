/*
 * Stand-in for the options picker library (com.contrarywind / picker, not served): one wheel of the picker,
 * its rows in a column; the current row is shown selected, and a tap on a row makes it the current one.
 */
package com.contrarywind.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import wheeladapter.ListWheelAdapter

class WheelView(context: Context) : LinearLayout(context) {

    enum class DividerType { FILL, WRAP }

    interface OnItemSelectedListener {
        fun onItemSelected(index: Int)
    }

    var currentItem = 0
        private set
    var textColor = Color.BLACK
    var textSize = 18f
    private var listener: OnItemSelectedListener? = null

    init {
        orientation = VERTICAL
    }

    fun setAdapter(adapter: ListWheelAdapter<*>) {
        removeAllViews()
        adapter.labels.forEachIndexed { index, label ->
            addView(TextView(context).also {
                it.text = label
                it.gravity = Gravity.CENTER
                it.setTextColor(textColor)
                it.textSize = textSize
                it.setOnClickListener {
                    setCurrentItem(index)
                    listener?.onItemSelected(index)
                }
            })
        }
        setCurrentItem(0)
    }

    fun setCurrentItem(index: Int) {
        currentItem = index
        for (row in 0 until childCount) {
            getChildAt(row).isSelected = row == index
            getChildAt(row).setBackgroundColor(if (row == index) Color.LTGRAY else Color.TRANSPARENT)
        }
    }

    /** An options wheel stops at its first and last rows; a column of rows has nothing to wrap round. */
    fun setIsOptions(isOptions: Boolean) {
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }
}
