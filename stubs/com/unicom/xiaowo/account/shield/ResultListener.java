// Stand-in for the China Unicom one-tap login SDK's result callback (the SDK is not served here).
package com.unicom.xiaowo.account.shield;

public interface ResultListener {
    void onResult(String json);
}
