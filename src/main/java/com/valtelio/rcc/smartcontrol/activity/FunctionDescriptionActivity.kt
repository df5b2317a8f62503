package com.valtelio.rcc.smartcontrol.activity

import android.webkit.WebSettings
import android.webkit.WebView
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.base.BaseActivity
import com.valtelio.rcc.smartcontrol.view.MyTitleBar

class FunctionDescriptionActivity : BaseActivity() {

    override val titleBar: MyTitleBar
        get() = findViewById(R.id.tool_bar)

    override fun getTitleText(): String = getString(R.string.title_function_description, intent.getStringExtra("function_description_of_brand"))

    override fun getLayoutId(): Int = R.layout.activity_picture_description

    override fun initView() {
    }

    override fun initData() {
        val url: String =
            when (intent.getIntExtra("function_description_of_img", 0)) {
                0 -> "file:///android_res/mipmap/img_function_description_bmw.jpg"
                1 -> "file:///android_res/mipmap/img_function_description_benz.jpg"
                2 -> "file:///android_res/mipmap/img_function_description_vw.jpg"
                else -> ""
            }
        // Pinch zoom works while the on-screen zoom buttons stay hidden. The wide viewport and
        // overview mode make the image start scaled to the view's width.
        findViewById<WebView>(R.id.view_web).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.view_web).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.view_web).settings.displayZoomControls = false
        findViewById<WebView>(R.id.view_web).settings.useWideViewPort = true
        findViewById<WebView>(R.id.view_web).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        findViewById<WebView>(R.id.view_web).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.view_web).loadUrl(url)
    }

    override fun isLightStatusBar(): Boolean = false
}
