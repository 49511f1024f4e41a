// Stand-in for the AgentWeb library (com.just.agentweb), which no registry here serves: only the
// members that MainActivity calls, written from those calls. It puts a real WebView of the activity
// into the given parent, under a thin loading bar, and loads the given URL.
package com.just.agentweb

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

class AgentWeb private constructor(val webCreator: WebCreator) {

    class WebCreator(val webView: WebView)

    class Builder(private val activity: Activity) {
        private lateinit var parent: ViewGroup
        private lateinit var layoutParams: ViewGroup.LayoutParams
        private var indicator: ProgressBar? = null
        private var openOtherPageWays: DefaultWebClient.OpenOtherPageWays? = null
        private lateinit var webView: WebView

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        /** A thin horizontal bar above the page that follows its loading and hides when done. */
        fun useDefaultIndicator() = apply {
            indicator = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        }

        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays) = apply { openOtherPageWays = ways }

        fun createAgentWeb() = apply {
            webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = object : WebViewClient() {
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                    openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DISALLOW &&
                        !url.startsWith("http://") && !url.startsWith("https://")

                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    indicator?.visibility = View.VISIBLE
                }
            }
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    indicator?.progress = newProgress
                    indicator?.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                }
            }
            indicator?.let {
                val height = (3 * activity.resources.displayMetrics.density).toInt()
                parent.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
            }
            parent.addView(webView, layoutParams)
        }

        fun ready() = this

        fun go(url: String): AgentWeb {
            webView.loadUrl(url)
            return AgentWeb(WebCreator(webView))
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
