// Stand-in for the China Telecom one-tap login SDK's result callback (the SDK is not served here).
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String json);
}
