// Stand-in for the China Telecom one-tap login SDK's entry point (the SDK is not served here). No
// carrier network is reached: a pre-login answers a one-time placeholder access code that stays valid
// for ten minutes. The SDK's own auth page cannot be shown, so openAuthActivity answers that the page
// is unavailable (a failure result), and the app goes on as it does for any failed one-tap login.
// Results are delivered on the main looper, as a callback from the SDK would be.
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.chinatelecom.account.api.CtSetting;

import java.util.UUID;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private static final long PRE_LOGIN_VALIDITY_MS = 10 * 60 * 1000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx, String appId, String appSecret, boolean debuggable) {
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        long expiredTime = System.currentTimeMillis() + PRE_LOGIN_VALIDITY_MS;
        deliver(listener, "{\"result\":0,\"msg\":\"\",\"data\":{\"accessCode\":\"" + UUID.randomUUID()
                + "\",\"expiredTime\":" + expiredTime + ",\"operatorType\":\"CT\"}}");
    }

    public void openAuthActivity(Activity activity, AuthPageConfig pageConfig,
                                 AuthViewConfig viewConfig, ResultListener listener) {
        deliver(listener, "{\"result\":-1,\"msg\":\"auth page unavailable\"}");
    }

    /** There is no auth page to close. */
    public void finishAuthActivity() {
    }

    private void deliver(final ResultListener listener, final String json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(json);
            }
        });
    }
}
