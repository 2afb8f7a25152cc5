/*
 * Shows a web page in a WebView under a title bar, with a state view given custom loading and
 * retry layouts, and opens MainActivity when an app install is reported. onCreate reads the page
 * address and title, configures the WebView, then calls refreshPage, which checks the network and
 * currentUrl before handing off to loadWithAuthorization. That method adds an Authorization header
 * from AuthStore only for addresses with the starting page's scheme, host and port. WebPageClient
 * sends every link through the same method and, on HTTP load errors, stores the WebView's address
 * in currentUrl so a retry reloads it. The install receiver registered in onCreate is unregistered
 * in onDestroy.
 */
package com.velnelin.fastkitty.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.github.nukc.stateview.StateView
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.ActivityWebViewBinding
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.fastkitty.ui.MainActivity
import app.prefs2.AuthStore
import app.netutil.NetworkUtils
import app.netutil.ToastUtils

@Route(path = "/app/WebViewActivity")
class WebViewActivity : BaseActivity() {

    lateinit var binding: ActivityWebViewBinding
    lateinit var stateView: StateView
    /**
     * pageUrl is the origin that loadWithAuthorization compares against. It must be assigned
     * before refreshPage runs, or reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var pageUrl: String
    private lateinit var pageTitle: String
    /**
     * Holds the address refreshPage loads. It starts as pageUrl and is replaced by the WebView's
     * address after an HTTP load error.
     */
    private var currentUrl: String? = null
    private var installReceiver: AppInstallReceiver? = null

    @JvmField
    @Autowired(name = "from", required = true)
    var from: String? = null

    @JvmField
    @Autowired(name = "pageUrl", required = true)
    var injectedUrl: String? = null

    @JvmField
    @Autowired(name = "pageTitle", required = true)
    var injectedTitle: String? = null

    /**
     * Back first walks the WebView history and leaves the activity only when there is no earlier
     * page.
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
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //arouter 自动注入
        ARouter.getInstance().inject(this)
        //从消息推送进入时使用注入的参数
        if (from == "MessageServiceImpl") {
            // The !! throws NullPointerException when a launch from that source lacks either
            // extra.
            pageUrl = injectedUrl!!
            pageTitle = injectedTitle!!
        }
        stateView = StateView.m.b(binding.webView)
        // Both extras are required, and a missing one throws here. Launcher.start always supplies
        // both, with an empty title by default.
        pageUrl = intent.getStringExtra("pageUrl")!!
        pageTitle = intent.getStringExtra("pageTitle")!!
        binding.titleBar.setTitle(pageTitle)
        binding.titleBar.setBackIconOnClickListener(View.OnClickListener { onBackPressed() })
        with(stateView) {
            setLoadingResource(R.layout.custom_loading)
            setRetryResource(R.layout.custom_retry)
            setOnInflateListener(object : StateView.b {
                override fun a(state: Int, view: View?) {
                    //1 为重试页，给重新加载按钮设置点击事件
                    if (state == 1 && view != null) {
                        val reloadView = view.findViewById<Button>(R.id.btn_reload)
                        reloadView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                refreshPage()
                            }
                        })
                    }
                }
            })
        }
        // The settings and the client must be in place before refreshPage issues the first load.
        startLoadWebViewProcess()

        currentUrl = pageUrl

        refreshPage()

        installReceiver = AppInstallReceiver.register(this)
        installReceiver?.setOnInstallListener(object : AppInstallReceiver.InstallListener {
            override fun onAppInstalled(packageName: String) {
                // Runs for any installed package name. It passes from=WebViewActivity and sets no
                // intent flags.
                startActivity(Intent(this@WebViewActivity, MainActivity::class.java).apply {
                    putExtra("from", "WebViewActivity")
                })
            }

            override fun onAppUninstalled(packageName: String) {
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != installReceiver) {
            AppInstallReceiver.unregister(this, installReceiver!!)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun startLoadWebViewProcess() {
        val webView = binding.webView
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        // MIXED_CONTENT_NEVER_ALLOW blocks http subresources inside https pages.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        // Installing this client routes link navigation through shouldOverrideUrlLoading.
        webView.webViewClient = WebPageClient(webView, this)
    }

    //无网络或地址为空时显示重试页，否则带鉴权头加载当前地址
    private fun refreshPage() {
        // Returns without loading when offline or when currentUrl is null or empty, calling
        // stateView.e() in both cases. Only the offline case also shows a toast from a string
        // resource.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showResource(2131820988)
            stateView.e()
            return
        }
        if (currentUrl.isNullOrEmpty()) {
            stateView.e()
            return
        }
        stateView.d()
        loadWithAuthorization(binding.webView, currentUrl!!)
    }

    //鉴权头只随与初始页面同源的地址发送
    private fun loadWithAuthorization(view: WebView, url: String) {
        val target = Uri.parse(url)
        val base = Uri.parse(pageUrl)
        // Scheme and host compare case-insensitively, but ports must be equal. For example, with a
        // start page of scheme https, host h and no port (port -1), an address using HTTPS and
        // host H gets the header. One naming port 443 does not, since 443 != -1. Hostless
        // addresses, such as javascript: ones, never get it.
        if (target.host != null && target.scheme.equals(base.scheme, true)
            && target.host.equals(base.host, true) && target.port == base.port
        ) {
            view.loadUrl(url, mutableMapOf("Authorization" to AuthStore.getToken()))
        } else {
            view.loadUrl(url)
        }
    }

    private fun isHttpUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        val lowerUrl = url.toLowerCase()
        return lowerUrl.startsWith("http") || lowerUrl.startsWith("https")
    }

    class WebPageClient(private val webView: WebView, private val activity: WebViewActivity) : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            // Runs after every finished page, error pages included, so the WebView is made visible
            // even after a failed load.
            activity.stateView.b()
            activity.binding.webView.visibility = View.VISIBLE
            val title = view.title
            //未传标题时使用网页标题
            if (activity.pageTitle.isEmpty() && !title.isNullOrEmpty() && !title.endsWith(".html")) {
                activity.binding.titleBar.setTitle(title)
            }
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // For http(s) failures, currentUrl takes webView.url, which may be null; a later retry
            // then stops at refreshPage's empty check. For other schemes, stateView.e() runs only
            // when the failing address equals pageUrl.
            if (activity.isHttpUrl(failingUrl)) {
                activity.currentUrl = webView.url
                activity.stateView.e()
            } else if (activity.pageUrl == failingUrl) {
                activity.stateView.e()
            }
        }

        //证书错误时取消加载
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Cancelling stops the load on any certificate error instead of proceeding.
            handler?.cancel()
        }

        /**
         * Returning true keeps the WebView from navigating on its own. Every non-null url of any
         * scheme is reloaded through loadWithAuthorization, and a null url is dropped.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            if (url != null) {
                activity.loadWithAuthorization(view, url)
            }
            return true
        }
    }

    companion object Launcher {

        /**
         * The title defaults to "", which lets WebPageClient fall back to the web page's own
         * title.
         */
        fun start(context: Context, pageUrl: String, pageTitle: String = "") {
            context.startActivity(Intent(context, WebViewActivity::class.java).apply {
                putExtra("pageUrl", pageUrl)
                putExtra("pageTitle", pageTitle)
            })
        }
    }
}
