/* Stand-in for AVLoadingIndicatorView (com.wang.avi, not served): a round indicator that shows and hides. */
package com.wang.avi

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class AVLoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x15, 0x65, 0xC0) }

    fun smoothToShow() {
        visibility = VISIBLE
    }

    fun smoothToHide() {
        visibility = GONE
    }

    /**
     * Draws a still circle; the library animates and fades its indicator.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }
}
