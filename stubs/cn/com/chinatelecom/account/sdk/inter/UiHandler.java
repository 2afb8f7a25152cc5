// Stand-in for the China Telecom one-tap login SDK's auth-page handle (the SDK is not served here).
package cn.com.chinatelecom.account.sdk.inter;

import android.view.View;

public interface UiHandler {
    View findViewById(int id);

    /** Lets the auth page go on with the login the clicked view asked for. */
    void continueExecution();
}
