package com.velnelin.fastkitty

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.tencent.bugly.crashreport.CrashReport

/**
 * The app as Robolectric starts it. Robolectric has no dex for ARouter to scan, so the route tables
 * are registered before the app starts, as ARouter's build plugin registers them. ARouter keeps the
 * first application of a JVM, so each test's application initialises it afresh.
 */
class TestApplication : VPNApplication() {

    override fun onCreate() {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (table in listOf("Root\$\$arouterapi", "Providers\$\$arouterapi", "Root\$\$app", "Providers\$\$app")) {
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$table")
        }
        for (router in listOf(ARouter::class.java, Class.forName("com.alibaba.android.arouter.launcher._ARouter"))) {
            router.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        }
        // Bugly reports to this machine, not to its own server.
        CrashReport.setServerUrl("http://127.0.0.1:9/")
        super.onCreate()
    }
}
