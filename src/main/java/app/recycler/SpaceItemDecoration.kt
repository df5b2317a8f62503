/*
 * Paints the RecyclerView's full area white and gives each item a top gap of 16
 * density-independent pixels. The gap is converted with the system display metrics, so 16dp
 * becomes 48 pixels at density 3.0, and toInt truncates any fraction.
 */
package app.recycler

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * onDraw runs before the items are drawn, so this rectangle sits behind them and shows through
     * the gaps that the offsets leave.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val paint = Paint()
        paint.setColor(Color.WHITE)
        c.drawRect(0f, 0f, parent.width.toFloat(), parent.height.toFloat(), paint)
    }

    // 每个 item 顶部留出 16dp 间距
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        //表示留给左边 outRect.left 的宽度(其他3个方向同理)
        with(outRect) {
            set(0, 0, 0, 0)
            set(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt(), 0, 0)
        }
    }
}
