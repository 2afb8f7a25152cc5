// Stand-in for the China Unicom one-tap login SDK's entry point (the SDK is not served here). No
// carrier network is reached: login(..), the SDK's pre-login, answers a one-time placeholder access
// code and a masked phone number, valid for 180 s, on the main looper.
package com.unicom.xiaowo.account.shield;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx, String appId, String appSecret) {
        this.context = ctx;
        this.appId = appId;
    }

    public void login(int timeoutMs, final ResultListener listener) {
        final String json = "{\"resultCode\":0,\"resultMsg\":\"success\",\"traceId\":\"" + UUID.randomUUID()
                + "\",\"operatorType\":\"CU\",\"resultData\":{\"accessCode\":\"" + UUID.randomUUID()
                + "\",\"mobile\":\"1**********\",\"expires\":180}}";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(json);
            }
        });
    }
}
