/*
 * Fixes the order in which a screen is built: layout, status bar style, title bar, then initView
 * and then initData. Subclasses supply the layout id, an optional title bar and its text.
 */
package com.valtelio.rcc.smartcontrol.base

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.base.BackClickListener
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.view.MyTitleBar

abstract class BaseActivity : AppCompatActivity() {

    /**
     * This is read only after setContentView, so a subclass may find it with findViewById. When it
     * is null, no title or back button is wired.
     */
    abstract val titleBar: MyTitleBar?

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    open fun isLightStatusBar(): Boolean = false

    abstract fun getTitleText(): String?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        if (isLightStatusBar()) {
            // This replaces every other systemUiVisibility flag with the light status bar flag
            // alone.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // A null title leaves the layout's own text. The back button is wired either way.
        titleBar?.let { bar ->
            getTitleText()?.let { bar.findViewById<TextView>(R.id.tv_title).text = it }
            bar.findViewById<Button>(R.id.btn_left).setOnClickListener(BackClickListener(this))
        }
        // initView runs before initData, so data loading can already use the views.
        initView()
        initData()
    }
}
