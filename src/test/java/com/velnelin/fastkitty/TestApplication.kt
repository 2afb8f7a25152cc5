package com.velnelin.fastkitty

import com.alibaba.android.arouter.core.LogisticsCenter

/**
 * The app as Robolectric starts it. Robolectric has no dex for ARouter to scan, so the route tables
 * are registered before the app starts, as ARouter's build plugin registers them.
 */
class TestApplication : VPNApplication() {

    override fun onCreate() {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (table in listOf("Root\$\$arouterapi", "Providers\$\$arouterapi", "Root\$\$app", "Providers\$\$app")) {
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$table")
        }
        super.onCreate()
    }
}
