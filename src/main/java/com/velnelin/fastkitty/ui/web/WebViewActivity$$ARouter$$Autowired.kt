/*
 * Copies the routed string extras "from", "pageUrl" and "pageTitle" from a WebViewActivity's
 * intent into its from, injectedUrl and injectedTitle fields, and logs an error for each field
 * that ends up null. inject reads intent.extras, so it must run after the activity has its intent;
 * when extras are absent, every field keeps whatever value it already held.
 */
package com.velnelin.fastkitty.ui.web

import android.util.Log
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebViewActivity$$ARouter$$Autowired` : ISyringe {

    @JvmField
    var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException when target is not a WebViewActivity, and a null
        // target fails here as well.
        val substitute = target as WebViewActivity

        // getString with a default returns the field's current value when the key is missing, so
        // an absent extra never clears a value that was already set.
        substitute.from = if (substitute.intent.extras == null) substitute.from else substitute.intent.extras!!.getString("from", substitute.from)

        if (substitute.from == null) {
            Log.e(
                "ARouter::",
                "The field 'from' is null, in class '" + WebViewActivity::class.java.name + "!"
            )
        }

        substitute.injectedUrl = if (substitute.intent.extras == null) substitute.injectedUrl else substitute.intent.extras!!.getString("pageUrl", substitute.injectedUrl)

        if (substitute.injectedUrl == null) {
            Log.e(
                "ARouter::",
                "The field 'url' is null, in class '" + WebViewActivity::class.java.name + "!"
            )
        }

        substitute.injectedTitle = if (substitute.intent.extras == null) substitute.injectedTitle else substitute.intent.extras!!.getString("pageTitle", substitute.injectedTitle)

        if (substitute.injectedTitle == null) {
            Log.e(
                "ARouter::",
                "The field 'title' is null, in class '" + WebViewActivity::class.java.name + "!"
            )
        }
    }
}
