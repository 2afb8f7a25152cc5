/*
 * Holds one shared Volley request queue that init builds over a HurlStack and starts. getQueue
 * returns null before init, and each call to init replaces the queue.
 */
package app.login.core.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    public static RequestQueue requestQueue;

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context, new HurlStack());
    }

    public static RequestQueue getQueue() {
        return requestQueue;
    }

}
