// Stand-in for the China Telecom one-tap login SDK's privacy page (the SDK is not served here):
// a plain WebView that loads the "privacyProtocolUrl" extra under the "privacyProtocolTitle" title.
package cn.com.chinatelecom.account.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyWebviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("privacyProtocolTitle");
        if (title != null) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("privacyProtocolUrl");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
