/*
 * Hosts a WebView that opens a page passed in the launching intent, with a title bar, back and
 * close buttons and a StateView laid over the WebView. onCreate reads the extras, sets up the
 * WebView with a PageWebClient, then calls loadContent, which the retry button also calls.
 * PageWebClient works back through this activity's internal fields: it stores a new currentUrl on
 * errors and calls injectHideScript after each page finishes. An AppInstallReceiver is registered
 * in onCreate and unregistered in onDestroy, and any install it reports opens MainActivity.
 */
package com.velnelin.fastkitty.ui.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.Button
import com.github.nukc.stateview.StateView
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.ActivityGplayWebViewBinding
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.fastkitty.ui.MainActivity
import app.netutil.NetworkUtils
import app.netutil.ToastUtils

class GPlayWebViewActivity : BaseActivity() {

    internal lateinit var binding: ActivityGplayWebViewBinding
    internal lateinit var stateView: StateView
    internal lateinit var pageUrl: String
    internal lateinit var pageTitle: String
    internal lateinit var jsCode: String
    internal var currentUrl: String? = null
    private var installReceiver: AppInstallReceiver? = null

    /**
     * Steps back through the WebView's page history first, so the activity closes only once no
     * earlier page remains; the back icon routes here too.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGplayWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        stateView = StateView.m.b(binding.webView)
        // The double-bang throws if an extra is absent; start always puts all three, so launches
        // through it never hit this.
        pageUrl = intent.getStringExtra("pageUrl")!!
        pageTitle = intent.getStringExtra("pageTitle")!!
        jsCode = intent.getStringExtra("jsCode")!!
        binding.tvTitle.text = pageTitle

        binding.ivBack.setOnClickListener { onBackPressed() }
        binding.ivClose.setOnClickListener { finish() }

        stateView.setLoadingResource(R.layout.loading_layout_rainbow)
        stateView.setRetryResource(R.layout.loadfailed_layout_rainbow)
        stateView.setOnInflateListener(object : StateView.b {
            override fun a(viewType: Int, view: View?) {
                // Wire the retry button once the retry layout is inflated
                if (viewType == 1 && view != null) {
                    view.findViewById<Button>(R.id.btBottomCheckoutLogin)?.setOnClickListener {
                        loadContent()
                    }
                }
            }
        })

        // The client must be attached and currentUrl set before loadContent, which reads
        // currentUrl and would otherwise load nothing.
        configureWebView()
        currentUrl = pageUrl
        loadContent()

        installReceiver = AppInstallReceiver.register(this).also {
            it.setOnInstallListener(object : AppInstallReceiver.InstallListener {
                // Return to the main screen once an app has been installed
                override fun onAppInstalled(packageName: String) {
                    // This activity is not finished here.
                    startActivity(Intent(this@GPlayWebViewActivity, MainActivity::class.java).apply {
                        putExtra("from", "GPlayWebViewActivity")
                    })
                }

                override fun onAppUninstalled(packageName: String) {}
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate; the receiver is null only if onCreate never
        // reached it.
        installReceiver?.let {
            AppInstallReceiver.unregister(this, it)
        }
    }

    private fun configureWebView() {
        binding.webView.apply {
            settings.apply {
                javaScriptEnabled = true
                loadWithOverviewMode = true
                // HTTP subresources are blocked on HTTPS pages.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                useWideViewPort = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            }
            webViewClient = PageWebClient(this, this@GPlayWebViewActivity)
        }
    }

    /**
     * Shared by the first load and the retry button. It loads currentUrl rather than pageUrl, so
     * after an HTTP error a retry reloads whatever URL PageWebClient stored. With no network or an
     * empty URL it calls e on the state view and loads nothing.
     */
    private fun loadContent() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showResource(R.string.one_str)
            stateView.e()
            return
        }
        val url = currentUrl
        if (url.isNullOrEmpty()) {
            stateView.e()
            return
        }
        stateView.d()
        binding.webView.loadUrl(url)
    }

    internal fun isHttpUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val lower = url.lowercase()
        return lower.startsWith("http") || lower.startsWith("https")
    }

    // Defines a page function wrapping the configured script, then runs it
    internal fun injectHideScript() {
        try {
            // With jsCode "a();" this builds "javascript:function hideView() { a(); }". The first
            // load defines the function and the second calls it. Any exception is printed and
            // swallowed.
            val js = StringBuilder().apply {
                append("javascript:function hideView() { ")
                append(jsCode)
                append(" }")
            }.toString()
            binding.webView.loadUrl(js)
            binding.webView.loadUrl("javascript:hideView();")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * pageTitle defaults to empty, which lets PageWebClient replace the title with the page's
         * own.
         */
        fun start(context: Context, pageUrl: String, pageTitle: String = "", jsCode: String) {
            Intent(context, GPlayWebViewActivity::class.java).apply {
                putExtra("pageUrl", pageUrl)
                putExtra("pageTitle", pageTitle)
                putExtra("jsCode", jsCode)
                context.startActivity(this)
            }
        }
    }
}
