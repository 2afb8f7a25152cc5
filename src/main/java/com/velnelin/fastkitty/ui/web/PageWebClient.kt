/*
 * Handles the WebView callbacks for GPlayWebViewActivity, reading and writing that activity's
 * internal fields directly. Finished pages update the title, the close button and the state view,
 * then trigger the script injection. Errors update currentUrl for the retry button. HTTP links
 * stay in the WebView, while other schemes are handed to apps as intents.
 */
package com.velnelin.fastkitty.ui.web

import android.content.Intent
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

class PageWebClient(
    private val webView: WebView,
    private val activity: GPlayWebViewActivity
) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        activity.stateView.b()
        activity.binding.webView.visibility = View.VISIBLE
        val title = view.title
        // The title is replaced only when none was passed in and the page has a non-empty title
        // that does not end in ".html"; a page titled "index.html" keeps the empty title.
        if (activity.pageTitle.isEmpty() && !title.isNullOrEmpty() && !title.endsWith(".html")) {
            activity.binding.tvTitle.text = title
        }
        // Once any history exists the close button stays visible, and nothing here hides it again.
        if (activity.binding.webView.canGoBack()) {
            activity.binding.ivClose.visibility = View.VISIBLE
        }
        // Runs after every finished page, including later navigations, not just the first.
        if (activity.jsCode.isNotEmpty()) {
            activity.injectHideScript()
        }
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // HTTP failures store the WebView's current URL for the retry button; failures with other
        // schemes count only when they are the starting page.
        if (activity.isHttpUrl(failingUrl)) {
            activity.currentUrl = webView.url
            activity.stateView.e()
        } else if (activity.pageUrl == failingUrl) {
            activity.stateView.e()
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        if (url != null) {
            // Web links load in this WebView; other schemes open in a matching app.
            // Returning true stops WebView's own load.
            if (activity.isHttpUrl(url)) {
                view.loadUrl(url)
            } else {
                try {
                    // Clearing the component and selector and adding BROWSABLE means only apps
                    // that accept browsable implicit intents can receive the link.
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    // No app can handle this link.
                }
            }
        }
        // Also true for a null URL, so the WebView never loads anything on its own.
        return true
    }

    // Pages whose certificate fails validation are not loaded
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        handler?.cancel()
    }
}
