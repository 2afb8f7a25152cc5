/*
 * Sets up the third-party SDKs: Bugly crash reporting and upgrade prompts, Umeng analytics, push,
 * a statistics SDK and a non-password login SDK. initAll runs them in a fixed order on the shared
 * application context. Umeng only gets its pre-init there, and the full Umeng setup sits in
 * initUmeng as a separate call. Every init reads VPNApplication.context, so the application must
 * exist first.
 */
package app.netutil

import android.app.Application
import android.os.Build
import android.os.Process
import app.prefs2.LoginUserStore
import cn.m4399.login.union.api.Client
import cn.m4399.login.union.api.LoginNonPassword
import cn.m4399.login.union.api.OnResultListener
import cn.m4399.login.union.api.Options
import com.igexin.sdk.PushManager
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.VPNApplication
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import lib.stats.sdk.core.launcher.StatisticsSdk

object SdkInitializer {

    /**
     * 初始化所有SDK
     */
    fun initAll() {
        initBugly()
        preInitUmeng()
        initPush()
        initAppSdk()
        initLogin()
    }

    // Class simple name as log tag, cut to 23 characters
    private fun logTag(): String =
        SdkInitializer::class.java.simpleName.let {
            if (it.isBlank()) throw IllegalStateException("tag is empty")
            if (it.length > 23) it.substring(0, 23) else it
        }

    fun initLogin() {
        logTag()
        // Debug output is off, and the outcome of SDK startup arrives later in
        // ResultListener2.onResult.
        LoginNonPassword.init(Options()
            .debuggable(false)
            .appContext(VPNApplication.context),
            Client().withId("YOUR_LOGIN_CLIENT_ID"), ResultListener2)
    }

    object ResultListener2 : OnResultListener {
        override fun onResult(code: Long, message: String?) {
            // Message and tag are built but not written anywhere
            val msg = "AKeyLogin -> SDK 初始化结束 code:$code message:$message"
            val tag = logTag()
        }
    }

    /**
     * 初始化app的sdk
     */
    fun initAppSdk() {
        // The cast requires the stored context to be the Application instance itself; any other
        // Context type throws ClassCastException.
        StatisticsSdk.init(VPNApplication.context as Application)
    }

    fun initBugly() {
        Beta.strToastYourAreTheLatestVersion = VPNApplication.context.getString(R.string.string_latest_version)
        Beta.largeIconId = R.mipmap.ic_launcher
        Beta.smallIconId = R.mipmap.ic_launcher
        Beta.defaultBannerId = R.drawable.ic_update_banner
        // Automatic upgrade checks, hotfix and Wi-Fi auto download are all switched off. The two
        // layout ids below replace the SDK's default upgrade and tips dialogs.
        Beta.autoCheckUpgrade = false
        Beta.enableHotfix = false
        Beta.autoDownloadOnWifi = false
        Beta.upgradeDialogLayoutId = R.layout.layout_upgrade_dialog
        Beta.tipsDialogLayoutId = R.layout.layout_update_tips_dialog

        // Android P and later expose the process name directly, while older versions look it up by
        // pid through AppEnvInfo.
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            AppEnvInfo.readProcessName(Process.myPid())
        }

        val strategy = CrashReport.UserStrategy(VPNApplication.context)
        // Crash data is uploaded only from the process named after the package. A null or empty
        // name also counts as that process, so a failed lookup still reports.
        strategy.isUploadProcess = processName == null || processName.isEmpty() || processName == VPNApplication.context.packageName
        strategy.appVersion = AppEnvInfo.getVersionName()
        strategy.appChannel = AppEnvInfo.getChannelName()
        Bugly.setIsDevelopmentDevice(VPNApplication.context, false)
        Bugly.init(VPNApplication.context, "YOUR_BUGLY_APP_ID", false, strategy)
        // Tags reports with the stored user id as it reads at this moment.
        Bugly.setUserId(VPNApplication.context, LoginUserStore.getUserId())
    }

    /**
     * 初始化推送
     */
    fun initPush() {
        PushManager.getInstance().initialize(VPNApplication.context)
    }


    fun initUmeng() {
        UMConfigure.init(VPNApplication.context, "YOUR_UMENG_APP_KEY", AppEnvInfo.getChannelName(), UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setLogEnabled(false)
        UMConfigure.setEncryptEnabled(true)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    fun preInitUmeng() {
        UMConfigure.preInit(VPNApplication.context, "YOUR_UMENG_APP_KEY", AppEnvInfo.getChannelName())
    }
}
