// Stand-in for the China Telecom one-tap login SDK's entry point (the SDK is not served here). No
// carrier network is reached: a pre-login answers a one-time placeholder access code that stays valid
// for ten minutes. The SDK's own auth page is not shown: its layout is inflated off-screen and its
// login button is pressed once, so the app's own click handling (privacy checkbox, else its confirm
// dialog) decides whether the login goes on; continueExecution() then answers placeholder codes.
// Results are delivered on the main looper, as a callback from the SDK would be.
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.sdk.inter.UiHandler;

import java.util.UUID;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private static final long PRE_LOGIN_VALIDITY_MS = 10 * 60 * 1000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;
    private boolean debuggable;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx, String appId, String appSecret, boolean debuggable) {
        this.context = ctx;
        this.appId = appId;
        this.debuggable = debuggable;
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        long expiredTime = System.currentTimeMillis() + PRE_LOGIN_VALIDITY_MS;
        deliver(listener, "{\"result\":0,\"msg\":\"\",\"data\":{\"accessCode\":\"" + UUID.randomUUID()
                + "\",\"expiredTime\":" + expiredTime + ",\"operatorType\":\"CT\"}}");
    }

    public void openAuthActivity(final Activity activity, final AuthPageConfig pageConfig,
                                 final AuthViewConfig viewConfig, final ResultListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final View page = activity.getLayoutInflater().inflate(pageConfig.authActivityLayoutId, null);
                int loginButtonId = pageConfig.loginButtonId();
                View loginButton = page.findViewById(loginButtonId);
                if (viewConfig.clickListener == null || loginButton == null
                        || !viewConfig.clickViewIds.contains(loginButtonId)) {
                    return;
                }
                viewConfig.clickListener.onClick(loginButton, new UiHandler() {
                    @Override
                    public View findViewById(int id) {
                        return page.findViewById(id);
                    }

                    @Override
                    public void continueExecution() {
                        deliver(listener, "{\"result\":0,\"msg\":\"success\",\"reqId\":\"" + UUID.randomUUID()
                                + "\",\"data\":{\"accessCode\":\"" + UUID.randomUUID() + "\",\"authCode\":\""
                                + UUID.randomUUID() + "\",\"expiredTime\":\"" + PRE_LOGIN_VALIDITY_MS / 1000
                                + "\",\"operatorType\":\"CT\"}}");
                    }
                });
            }
        });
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
