/*
 * Shows a privacy agreement in a WebView, with the title and URL taken from the launching intent
 * and a progress bar that follows loading. The layout and the close animations come from the UI
 * model of the current login SDK, which getUiModel fetches again on each call. onDestroy clears
 * the WebView's history, form data and cache, and all cookies, so none of the page's data is kept
 * after the page is gone.
 */
package cn.m4399.login.union.wo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.m4399.login.union.R;
import cn.m4399.login.union.api.LoginUiModel;

import app.login.exchange.LoginManager;
import app.login.wo.WoLoginSdk;

/**
 * 协议类展示页面
 *
 */
public class WoPrivacyContentActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast in getUiModel needs the active login implementation to be a WoLoginSdk, or it
        // throws ClassCastException before any view exists.
        setContentView(getUiModel().privacyContentActivityLayout());
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        final TextView titleView = (TextView) findViewById(R.id.ct_account_webview_title);
        // The title is replaced only when the extra is present; otherwise the layout's own text
        // stays.
        if (null != getIntent() && null != getIntent().getStringExtra("WoPrivacyContentActivity.KEY_TITLE")) {
            titleView.setText(getIntent().getStringExtra("WoPrivacyContentActivity.KEY_TITLE"));
        }

        bindClick(R.id.ct_account_webview_return, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final WebView webView = (WebView) findViewById(R.id.ct_account_webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.ct_account_progressbar_gradient);
                // At 100 the bar is filled, then hidden 400 ms later, so the full bar shows
                // briefly; any lower value makes it visible again, which also covers a new load
                // after it was hidden.
                if (newProgress == 100) {
                    progressBar.setProgress(newProgress);
                    // 加载完毕后自动隐藏掉进度条
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 400);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView stays invisible from page start until page finish, so a half-drawn
                // page is never shown.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webView.setVisibility(View.INVISIBLE);
            }
        });

        // JavaScript, DOM storage, database and app cache are on, file access is off and content
        // access is on; the wide viewport lets the page apply its own viewport width.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setUseWideViewPort(true);
        // A URL in KEY_ENTRY wins; without it the default agreement address from the string
        // resources is loaded.
        if (null != getIntent() && null != getIntent().getStringExtra("WoPrivacyContentActivity.KEY_ENTRY")) {
            webView.loadUrl(getIntent().getStringExtra("WoPrivacyContentActivity.KEY_ENTRY"));
        } else {
            webView.loadUrl(getString(R.string.m4399_login_privacy_protocol_unicom));
        }
    }

    public final void bindClick(@IdRes int id, View.OnClickListener listener) {
        View view = findViewById(id);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(listener);
    }

    public final LoginUiModel getUiModel() {
        return ((WoLoginSdk) LoginManager.instance().currentImpl()).getLoginUiModel();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getUiModel().finishEnterAnimation(),
                getUiModel().finishExitAnimation());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final WebView webView = (WebView) findViewById(R.id.ct_account_webview);
        webView.clearHistory();
        webView.clearFormData();
        // Passing true also deletes the cache files on disk, not just the memory cache.
        webView.clearCache(true);

        // CookieManager is shared by the whole process, so removing all cookies here also clears
        // them for every other WebView in the app.
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }
}
