// Stand-in for the China Telecom one-tap login SDK's auth-page click callback (the SDK is not served here).
package cn.com.chinatelecom.account.sdk.inter;

import android.view.View;

public interface OnViewClickListener {
    void onClick(View view, UiHandler handler);
}
