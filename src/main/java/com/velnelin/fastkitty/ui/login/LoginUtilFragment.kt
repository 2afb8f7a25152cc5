/*
 * Runs a one-key login through the LoginNonPassword SDK and falls back to LoginActivity whenever
 * that path fails. On binding creation it attaches observers to MeViewModel's LiveData and starts
 * loginWithOneKey. That method asks the SDK whether the device is supported, then opens the SDK
 * login screen built from a LoginUiModel. The SDK answers through onLoginFinished and
 * onMultiAccount, and a returned access token goes to loadAKeyLogin. The view model's states then
 * drive the loading dialog, tracking, saving the session and finishing the host activity. An
 * AppInstallReceiver registered in preInit and released in onDestroy opens MainActivity when a
 * package is installed.
 */
package com.velnelin.fastkitty.ui.login

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import cn.m4399.login.union.api.AccountCandidate
import cn.m4399.login.union.api.AccountNegotiation
import cn.m4399.login.union.api.Code
import cn.m4399.login.union.api.LoginNonPassword
import cn.m4399.login.union.api.LoginUiModel
import cn.m4399.login.union.api.OnLoginFinishedListener
import cn.m4399.login.union.api.PrivacySpannableHolder
import cn.m4399.login.union.api.User
import com.velnelin.fastkitty.databinding.FragmentDefaultBinding
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.BaseFragment
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.me.MeViewModel
import com.umeng.umzid.R
import app.prefs2.MessageStore
import app.prefs2.ServerConfigStore
import app.accelerate.LoginSession
import app.model.state.ApiResult
import app.netutil.DeviceInfo
import app.netutil.EventTracker
import app.netutil.ToastUtils

class LoginUtilFragment : BaseFragment<FragmentDefaultBinding,MeViewModel>(),
    OnLoginFinishedListener,AccountNegotiation,AppInstallReceiver.InstallListener{

    /**
     * Kept so that onDestroy can unregister the same instance. It stays null if no activity was
     * attached in preInit.
     */
    private var appInstallReceiver: AppInstallReceiver? = null
    companion object {
        fun newInstance() = LoginUtilFragment()
    }

    /**
     * Registers the receiver against the host activity and routes its install and uninstall events
     * to this fragment.
     */
    override fun preInit() {
        activity?.run {
            appInstallReceiver = AppInstallReceiver.register(this)
            appInstallReceiver?.setOnInstallListener(this@LoginUtilFragment)
        }
    }

    /**
     * ViewModelProvider(this) scopes MeViewModel to this fragment rather than to the activity.
     */
    override fun createViewModel(): MeViewModel = ViewModelProvider(this).get(MeViewModel::class.java)
    override fun createBinding(): FragmentDefaultBinding {
        val localBinding = FragmentDefaultBinding.inflate(layoutInflater)
        // loadMoreState serves only as a loading flag here: Initial shows the dialog and any other
        // value hides it. For example, the Done set inside the canSupport callback hides it.
        viewModel.loadMoreState.observe(viewLifecycleOwner) { loadmore->
            if (loadmore == ApiResult.Initial){
                showLoading()
            }else{
                dismissLoading()
            }
        }
        // Initial shows loading. Done finishes a successful login: it syncs read messages, clears
        // the stored nids and closes the activity. Failure closes this screen and opens
        // LoginActivity instead. Any other value is ignored.
        viewModel.pullRefreshState.observe(viewLifecycleOwner) { refresh->
            if (refresh == ApiResult.Initial){
                showLoading()
            }else if (refresh == ApiResult.Done){
                dismissLoading()
                ToastUtils.instance.showMessage("登录成功")
                viewModel.readMessageSync()
                MessageStore.setNids("")
                activity?.finish()
            }else if (refresh is ApiResult.Failure){
                dismissLoading()
                activity?.finish()
                context?.let { LoginActivity.start(it) }
            }
        }

        // Each emitted login is tracked with the SIM state, operator name and operator code, then
        // stored in LoginSession before the activity closes.
        viewModel.loginResult.observe(viewLifecycleOwner){
            EventTracker.instance.trackEvent("mine_login_success", mapOf("type" to "Onekey",
                "Card_status" to DeviceInfo.instance.getSimStateLabel(),
                "Card_type" to DeviceInfo.instance.getSimOperatorName2(),
                "Card_serial_number" to DeviceInfo.instance.getSimOperator2()
            ))
            LoginSession.instance.saveLogin(it)
            activity?.finish()
        }

        // ReadMessageSyncObserver also clears the stored nids whenever a sync result arrives.
        viewModel.readMessageSyncResult.observe(viewLifecycleOwner,ReadMessageSyncObserver)

        // The login flow starts as soon as the binding is built, before the view is returned.
        loginWithOneKey()
        return localBinding
    }

    /**
     * Shows loading, then asks the SDK whether one-key login is possible on this device. If it is,
     * it configures and launches the SDK login screen.
     */
    fun loginWithOneKey() {
        viewModel.loadMoreState.value = ApiResult.Initial //显示加载中动画
        // An errorcode of 0 means supported. Any other value closes this screen and falls back to
        // LoginActivity.
        LoginNonPassword.canSupport { errorcode, message ->
            activity?.runOnUiThread {
                viewModel.loadMoreState.value = ApiResult.Done //结束加载动画
            }
            if(errorcode!=0L){
                activity?.finish()
                context?.let { LoginActivity.start(it) }
                return@canSupport
            }
            // If the fragment is no longer attached, the flow stops without launching the login
            // screen.
            val ctx = context ?: return@canSupport
            // 一键登录界面配置
            val loginLayout = LoginUiModel()
                .appLogo(R.mipmap.ic_launcher)
                .appName(R.string.app_name)
                // 入场动画
                .startActivityAnimation(R.anim.cd_activity_open, R.anim.cd_activity_exit)
                // 出场动画
                .finishActivityAnimation(R.anim.cd_activity_reenter, R.anim.cd_activity_finish)
                .loginActivityLayout(R.layout.activity_uc_login_with_only_one_btn)
                .privacySpans(
                    PrivacySpannableHolder(
                        R.string.uc_privacy_template, *arrayOf(
                            PrivacySpannableHolder.OperatorPrivacy(2131099841),  //运营商条款
                            PrivacySpannableHolder.Privacy("隐私条款",ctx.resources.getColor(R.color.spc), ServerConfigStore.getPrivacyProtocolUrl()),  //自定义协议
                            PrivacySpannableHolder.Privacy("用户协议",ctx.resources.getColor(R.color.colorPrimary), ServerConfigStore.getUserProtocolUrl()),  //自定义协议
                            PrivacySpannableHolder.Content(R.string.app_name,R.color.colorAccent)
                        )
                    )
                )
                // 为隐私窗体配置自定义布局
                .privacyConfirmDialogLayout(R.layout.cd_layout_privacy_dialog)
                .privacyContentActivityLayout(R.layout.activity_uc_login_web)
            // This fragment is passed as both the OnLoginFinishedListener and the
            // AccountNegotiation, so the SDK reports back to onLoginFinished and onMultiAccount.
            LoginNonPassword.login(activity, this, this, loginLayout)
        }
    }

    /**
     * On success, a non-null access token is exchanged through loadAKeyLogin. A missing user or
     * token does nothing further. On failure the activity is always finished. A user cancel stops
     * there, while CODE_METHOD_CHANGED and any other code each track their own event and then open
     * LoginActivity.
     */
    override fun onLoginFinished(code: Long, message: String?, user: User?) {
        if(code==Code.SUCCESS){
            EventTracker.instance.trackEvent("mine_login_oauth_click")
            user?.accessToken()?.let {
                viewModel.loadAKeyLogin(it)
            }
        } else{
            activity?.finish()
            if(code!=Code.CODE_USER_CANCELLED){
                if (code == Code.CODE_METHOD_CHANGED){
                    EventTracker.instance.trackEvent("mine_login_other_phone_login_click")
                }else {
                    EventTracker.instance.trackEvent("mine_login_oauth_click")
                }
                context?.let { LoginActivity.start(it) }
            }
        }
    }

    /**
     * Releases the SDK and unregisters the install receiver when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        LoginNonPassword.destruct()
        activity?.run {
            appInstallReceiver?.let { AppInstallReceiver.unregister(this,it) }
        }
    }

    /**
     * Picks the first candidate. A null or empty list selects nothing.
     */
    override fun onMultiAccount(token: String?, list: MutableList<AccountCandidate>?) {
        // 选取第一个账号
        list?.firstOrNull()?.onSelected()
    }

    /**
     * Any installed package opens MainActivity tagged with a "from" extra. The package name is not
     * used.
     */
    override fun onAppInstalled(packageName: String) {
        startActivity(Intent(context, MainActivity::class.java).apply {
            putExtra("from","LoginUtilActivity")
        })
    }

    override fun onAppUninstalled(packageName: String) {

    }

}
