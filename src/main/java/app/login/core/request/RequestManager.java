package app.login.core.request;

import android.content.Context;

import f.c.a.o_2;
import f.c.a.x.j_2;

public class RequestManager {
    /**
     * Null until init runs. SdkContext.init calls init.
     */
    public static o_2 requestQueue;

    public static void init(Context context) {
        requestQueue = f.c.a.x.o_2.a(context, new j_2());
    }

    public static o_2 getQueue() {
        return requestQueue;
    }

}
