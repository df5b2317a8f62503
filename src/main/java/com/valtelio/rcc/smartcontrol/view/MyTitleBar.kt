/*
 * Compound title bar: the constructor inflates a layout with a left button, a title text and a
 * right button, then styles them from XML attributes read by index. After that, callers can toggle
 * each button's visibility and set one click listener shared by both buttons, which must tell them
 * apart by the view it receives.
 */
package com.valtelio.rcc.smartcontrol.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtelio.rcc.smartcontrol.R

/**
 * JvmOverloads lets XML inflation use the two-argument form; a null context throws at the !!
 * below.
 */
class MyTitleBar @JvmOverloads constructor(
	context: Context?,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) :
	ConstraintLayout(context!!, attrs, defStyleAttr) {
	
	init {
		// attachToRoot true makes the inflated views children of this bar, so the findViewById
		// calls below find them.
		LayoutInflater.from(
			context
		).inflate(R.layout.title_bar, this, true)
		// Without attributes, as when built in code, the inflated layout keeps its own look.
		if (attrs != null) {
			// Indexes are positions in the MyTitleBar styleable: 0 background, 1–4 left icon,
			// text, color, visibility, 5–8 the same for right, 9 title text, 10 title color, 11
			// title background.
			val typedArray: TypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyTitleBar)
			//设置titlebar背景
			setBackgroundResource(typedArray.getResourceId(0, R.color.theme_color))
			
			//设置左边控件的背景、文字及字符颜色
			val leftBtnVisibility: Boolean = typedArray.getBoolean(4, true)
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			findViewById<Button>(R.id.btn_left).visibility =
				if (leftBtnVisibility) View.VISIBLE else View.INVISIBLE
			var str: String? = typedArray.getString(2)
			if (str != null) {
				findViewById<Button>(R.id.btn_left).text = str
				// Text color is read only when text is given, and defaults to black.
				var color: Int = typedArray.getColor(3, Color.BLACK)
				findViewById<Button>(R.id.btn_left).setTextColor(color)
			}
			var res: Int = typedArray.getResourceId(1, -1)
			// -1 means no icon; it is drawn left of the text.
			if (res != -1) {
				findViewById<Button>(R.id.btn_left).setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0)
			}
			
			//设置标题控件的背景、文字及字符颜色
			res = typedArray.getResourceId(11, -1)
			// A title background replaces the text settings, so title text and color stay as
			// inflated.
			if (res != -1) {
				findViewById<TextView>(R.id.tv_title).setBackgroundResource(res)
			} else {
				str = typedArray.getString(9)
				if (str != null) {
					findViewById<TextView>(R.id.tv_title).text = str
				}
				val color: Int = typedArray.getColor(10, Color.BLACK)
				findViewById<TextView>(R.id.tv_title).setTextColor(color)
			}
			
			//设置右边控件的背景、文字及字符颜色
			val rightBtnVisibility: Boolean = typedArray.getBoolean(8, true)
			findViewById<Button>(R.id.btn_right).visibility =
				if (rightBtnVisibility) View.VISIBLE else View.INVISIBLE
			str = typedArray.getString(6)
			if (str != null) {
				findViewById<Button>(R.id.btn_right).text = str
				val color: Int = typedArray.getColor(7, Color.BLACK)
				findViewById<Button>(R.id.btn_right).setTextColor(color)
			}
			res = typedArray.getResourceId(5, -1)
			if (res != -1) {
				// The right icon is drawn right of the text.
				findViewById<Button>(R.id.btn_right).setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0)
			}
			// The TypedArray must not be read after recycling.
			typedArray.recycle()
		}
	}
	
	
	/**
	 * These overrides only call super and add no behaviour.
	 */
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
	}
	
	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)
	}
	
	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)
	}
	
	/**
	 * 设置左按键可见性
	 *
	 * @param isVisible boolean true 可见 false 不可见
	 */
	fun setLeftBtnVisibility(isVisible: Boolean) {
		findViewById<Button>(R.id.btn_left).visibility =
			if (isVisible) View.VISIBLE else View.INVISIBLE
	}
	
	/**
	 * 设置右按键可见性
	 *
	 * @param isVisible boolean true 可见 false 不可见
	 */
	fun setRightBtnVisibility(isVisible: Boolean) {
		findViewById<Button>(R.id.btn_right).visibility =
			if (isVisible) View.VISIBLE else View.INVISIBLE
	}
	
	/**
	 * 设置监听器回调
	 *
	 * @param clickListener 回调接口实例对象
	 */
	fun setTitleOnClickListener(clickListener: OnClickListener?) {
		// A null listener is ignored, so this cannot clear an earlier one.
		if (clickListener != null) {
			findViewById<Button>(R.id.btn_left).setOnClickListener(clickListener)
			findViewById<Button>(R.id.btn_right).setOnClickListener(clickListener)
		}
	}
}
