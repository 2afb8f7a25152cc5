// Stand-in for the China Telecom one-tap login SDK's auth-page view settings (the SDK is not served
// here): it keeps the logo, privacy text and the click listener with the view ids it is bound to.
package cn.com.chinatelecom.account.sdk;

import cn.com.chinatelecom.account.sdk.inter.OnViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class AuthViewConfig {
    public int logoViewId;
    public int logoDrawable;
    public CharSequence privacyText;
    public int privacyTextViewId;
    public int privacyNavLayoutId;
    public int privacyTitleId;
    public List<Integer> clickViewIds = new ArrayList<Integer>();
    public OnViewClickListener clickListener;

    public static class Builder {
        private final AuthViewConfig config = new AuthViewConfig();

        public Builder setLogoView(int viewId, int drawableRes, int width, int height, boolean hidden, int offsetY) {
            config.logoViewId = viewId;
            config.logoDrawable = drawableRes;
            return this;
        }

        public Builder setPrivacyTextView(int viewId, CharSequence text) {
            config.privacyTextViewId = viewId;
            config.privacyText = text;
            return this;
        }

        public Builder setPrivacyWebviewActivity(int navLayoutId, int titleId) {
            config.privacyNavLayoutId = navLayoutId;
            config.privacyTitleId = titleId;
            return this;
        }

        public Builder setViewClickListener(List<Integer> viewIds, OnViewClickListener listener) {
            config.clickViewIds = new ArrayList<Integer>(viewIds);
            config.clickListener = listener;
            return this;
        }

        public AuthViewConfig build() {
            return config;
        }
    }
}
