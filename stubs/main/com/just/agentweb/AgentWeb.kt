/* Stand-in for AgentWeb (com.just.agentweb, not served): a WebView put into a given parent, with history and life cycle. */
package com.just.agentweb

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView

open class WebChromeClient : android.webkit.WebChromeClient()

class AgentWeb private constructor(val webView: WebView) {

    enum class SecurityType { STRICT_CHECK }

    val webLifeCycle = WebLifeCycle(webView)

    fun ready(): AgentWeb = this

    fun go(url: String): AgentWeb {
        webView.loadUrl(url)
        return this
    }

    /** Goes one page back; false when there is no page to go back to. */
    fun back(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    fun clearWebCache() {
        webView.clearCache(true)
    }

    class WebLifeCycle(private val webView: WebView) {
        fun onPause() = webView.onPause()

        fun onResume() = webView.onResume()

        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    class Builder(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var chromeClient: android.webkit.WebChromeClient? = null

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams): Builder {
            this.parent = parent
            this.layoutParams = layoutParams
            return this
        }

        /**
         * The color is ignored and no indicator is added, while AgentWeb's useDefaultIndicator
         * shows a progress bar of that color above the page.
         */
        fun useDefaultIndicator(color: Int): Builder = this

        fun setWebChromeClient(client: android.webkit.WebChromeClient): Builder {
            chromeClient = client
            return this
        }

        /**
         * The type is ignored here, while AgentWeb applies it as its security check level.
         */
        fun setSecurityType(type: SecurityType): Builder = this

        fun createAgentWeb(): AgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            chromeClient?.let { webView.webChromeClient = it }
            parent?.addView(webView, layoutParams)
            return AgentWeb(webView)
        }
    }

    companion object {
        fun with(activity: Activity) = Builder(activity)
    }
}
