/*
 * Forwards analytics events to Umeng MobclickAgent with the application context, and sends the
 * attribute map only when one is given.
 */
package app.netutil

import com.velnelin.fastkitty.VPNApplication
import com.umeng.analytics.MobclickAgent

object EventTracker {
    @JvmStatic val instance get() = this

    fun trackEvent(eventId: String, map: Map<String, String>? = null){
        if(map == null) {
            MobclickAgent.onEvent(VPNApplication.context, eventId)
        } else {
            MobclickAgent.onEvent(VPNApplication.context, eventId, map)
        }
    }
}
