// Stand-in for the GeTui push SDK's entry point (GeTui is not served here): no push server can be
// reached, so messages reach the app's GTIntentService only when something hands them to it.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context context;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Acknowledges a received message; there is no server to tell, so it succeeds once initialized. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.i("PushManager", "feedback " + taskId + " " + messageId + " " + actionId);
        return this.context != null;
    }
}
