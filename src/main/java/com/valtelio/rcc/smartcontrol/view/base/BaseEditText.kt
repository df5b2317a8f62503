package com.valtelio.rcc.smartcontrol.view.base

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import java.lang.reflect.Field

/**
 * Base edit text.
 *
 * 基础编辑文本
 *
 * Clears the view's parent reference through reflection when it is detached from the window.
 *
 * @param context Context
 * @param attrs AttributeSet
 * @param defStyleAttr Int
 * @constructor
 */
@SuppressLint("AppCompatCustomView") class BaseEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context.applicationContext, attrs, defStyleAttr) {

    /**
     * Reflective handle on View's private mParent; it stays null if the field cannot be found, and
     * detaching then leaves the parent untouched.
     */
    private var mParentField: Field? = null

    init {
        try {
            mParentField = View::class.java.getDeclaredField("mParent")
            mParentField?.isAccessible = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
    }

    override fun onDetachedFromWindow() {
        try {
            // The parent link is cleared before the base class detaches. Errors are only logged,
            // so detaching still completes.
            mParentField?.set(this, null)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        super.onDetachedFromWindow()
    }
}
