/*
 * Shows a web page from the web_url extra inside an AgentWeb view, with the title bar text taken
 * from the bar_title extra. initData builds and loads AgentWeb only when the URL extra is present.
 * Otherwise agentWeb stays null and every later agentWeb?. call does nothing. The back, pause,
 * resume and destroy overrides pass these events to AgentWeb, so page history and the WebView
 * lifecycle follow the activity.
 */
package com.valtelio.rcc.smartcontrol.activity

import android.graphics.Color
import android.webkit.WebView
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.base.BaseActivity
import com.valtelio.rcc.smartcontrol.view.MyTitleBar
import app.log.Logger

class WebViewActivity : BaseActivity() {

    private val chromeClient = WebTitleChromeClient()
    private var agentWeb: AgentWeb? = null

    override val titleBar: MyTitleBar
        get() = findViewById(R.id.tool_bar)

    override fun getTitleText(): String? = intent.getStringExtra("bar_title")

    override fun getLayoutId(): Int = R.layout.activity_web_agent

    override fun initView() {
    }

    override fun isLightStatusBar(): Boolean = false

    override fun initData() {
        val url = intent.getStringExtra("web_url")
        url?.let {
            agentWeb = AgentWeb.with(this)
                .setAgentWebParent(this.findViewById<LinearLayout>(R.id.container), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件 。
                .useDefaultIndicator(Color.parseColor("#1E90FF"))// 使用默认进度条
                .setWebChromeClient(chromeClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) // 严格模式
                .createAgentWeb().ready().go(it)
        }
    }

    class WebTitleChromeClient : WebChromeClient() {
        /**
         * Only logs the page title. The toolbar keeps the text from the bar_title extra.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            Logger.log("title : $title")
        }
    }

    override fun onBackPressed() {
        // Back first steps through the page history. The activity closes only when AgentWeb
        // reports it did not go back, or when it was never created.
        if (agentWeb?.back() != true)
            super.onBackPressed()
    }

    override fun onDestroy() {
        agentWeb?.apply {
            // The web cache is cleared and the WebView destroyed before super.onDestroy runs.
            clearWebCache()
            webLifeCycle.onDestroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }
}
