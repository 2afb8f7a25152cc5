/*
 * Single entry point of the login SDK. init stores the client, sets up SdkContext, loads the
 * config through ClientConfigStore and then picks a carrier implementation through
 * LoginImplSelector. preLogin and the login methods repeat that config-then-selector path using
 * the in-memory config, then delegate to the chosen LoginImpl. isReady gates these calls, so init
 * must run first. The manager also holds the listener of the login in progress, which
 * onAccountNegotiated uses to report failures.
 */
package app.login.exchange;

import android.annotation.SuppressLint;
import android.app.Activity;

import app.login.core.ActivityUtils;
import app.login.core.Logger;
import app.login.core.Result;
import app.login.core.ResultCallback;
import app.login.core.SdkContext;

import cn.m4399.login.union.R;
import cn.m4399.login.union.api.AccountCandidate;
import cn.m4399.login.union.api.AccountNegotiation;
import cn.m4399.login.union.api.Client;
import cn.m4399.login.union.api.LoginUiModel;
import cn.m4399.login.union.api.OnLoginFinishedListener;
import cn.m4399.login.union.api.OnResultListener;
import cn.m4399.login.union.api.Options;
import cn.m4399.login.union.api.PreLoginStatus;

/**
 * 登录管理类，对外提供唯一入口
 */
public class LoginManager {
    /**
     * Class initialization of the holder creates the single instance lazily and thread-safely on
     * the first instance() call.
     */
    private static final class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final LoginManager instance = new LoginManager();

        private static LoginManager instance() {
            return instance;
        }
    }

    private final ClientConfigStore configStore = new ClientConfigStore();
    private final LoginImplSelector implSelector = new LoginImplSelector();
    private Client client;

    private OnLoginFinishedListener loginListener;

    public static LoginManager instance() {
        return InstanceHolder.instance();
    }

    private LoginManager() {
    }

    public static String sdkVersion() {
        return "2.4.1+64";
    }

    public void init(final Options options, final Client client, final OnResultListener callback) {
        // The client must be set before loadConfig, because building the config URL reads
        // clientId().
        this.client = client;

        SdkContext.Options.Builder ob = new SdkContext.Options.Builder(options.appContext());
        ob.setAppId(this.client.id());
        ob.setDebuggable(options.debuggable());
        ob.setSdkName("4399Login");
        // SdkContext must be initialised before loadConfig, since reading preferences and
        // resolving the package name both go through getAppContext().
        SdkContext.init(ob.build());

        Logger.info("====== 1.0 Init SDK: %s, %s, %s", sdkVersion(), options.debuggable(), client.id());

        // The callback gets the selector's code when the config loads, or the config error
        // otherwise. An unsupported carrier therefore fails init with -10008 even when the config
        // is valid.
        configStore.loadConfig(new ResultCallback<ClientConfig>() {
            @Override
            public void onResult(Result<ClientConfig> result) {
                if (result.isSuccess()) {
                    implSelector.init(result.getData(), new LoginImplSelector.ImplResultCallback() {
                        @Override
                        public void onImplResult(long code, String message, LoginImpl impl) {
                            callback.onResult(code, message);
                        }
                    });
                } else {
                    callback.onResult(result.getCode(), result.getMessage());
                }
            }
        });
    }

    /**
     * Becomes true as soon as init stores the client, even if config loading or carrier selection
     * fails afterwards.
     */
    public boolean isReady() {
        return client != null && SdkContext.getAppContext() != null;
    }

    /**
     * With no current impl this reports 80103, the same code used for not-initialised.
     */
    public PreLoginStatus preLoginStatus() {
        return implSelector.currentImpl() != null
                ? implSelector.currentImpl().preLoginStatus()
                : new PreLoginStatus(80103L, "", "");
    }

    public void preLogin(final OnResultListener callback) {
        // A null callback cannot be notified, so the problem is only logged with code 2.
        if (callback == null) {
            Logger.error("OnResultListener invalid, error code: %s", 2L);
            return;
        }
        if (!isReady()) {
            callback.onResult(80103L, SdkContext.getString(R.string.m4399_login_error_not_inited));
            return;
        }
        // Uses the in-memory config, so after an init served from the persisted cache, the first
        // preLogin still fetches from the server.
        configStore.loadCurrentConfig(new ResultCallback<ClientConfig>() {
            @Override
            public void onResult(Result<ClientConfig> result) {
                if (result.isSuccess()) {
                    implSelector.init(result.getData(), new LoginImplSelector.ImplResultCallback() {
                        @Override
                        public void onImplResult(long code, String message, LoginImpl impl) {
                            Logger.infoIfEnabled("====== 2.0 Login-%s canSupport", impl == null ? "None" : impl.implName());
                            if (code == 0L && impl != null) {
                                impl.preLogin(callback);
                            } else {
                                callback.onResult(code, message);
                            }
                        }
                    });
                } else {
                    callback.onResult(result.getCode(), result.getMessage());
                }
            }
        });
    }

    /**
     * 一键登录接口，等价于：
     * {@link #loginWithNegotiation(Activity, OnLoginFinishedListener, AccountNegotiation, LoginUiModel)}
     * 的 {@link AccountNegotiation} 采用 {@link SilentNegotiation}。
     *
     * @param activity 宿主 Activity 实例
     * @param listener 登录回调
     * @param model    登录 UI 对象模型
     */
    public void login(Activity activity, OnLoginFinishedListener listener, LoginUiModel model) {
        loginWithNegotiation(activity, listener, new SilentNegotiation(), model);
    }

    /**
     * @param activity    当前宿主 Activity 实例
     * @param listener    登录回调
     * @param negotiation 协商账号，不能为空；若不协商账号，请使用
     *                    {@link #login(Activity, OnLoginFinishedListener, LoginUiModel)}
     * @param model       登录时页面 UI 组件信息对象
     */
    public void loginWithNegotiation(final Activity activity,
                                     OnLoginFinishedListener listener,
                                     AccountNegotiation negotiation,
                                     LoginUiModel model) {
        // checkLoginArgs has already reported any failure to the listener or to the log.
        if (!checkLoginArgs(activity, listener, negotiation, model)) {
            return;
        }
        // NegotiationCallback carries the arguments through config loading and carrier selection
        // to LoginImplCallback, which calls impl.login.
        configStore.loadCurrentConfig(new NegotiationCallback(this, listener, activity, model, negotiation));
    }

    /**
     * Checks run in order and stop at the first failure: a null listener is only logged (code 2),
     * then a null negotiation gives 4, a dead activity 1, not initialised 80103, and a failed
     * privacy check 5. The activity check comes before the two that call activity.getString.
     */
    private boolean checkLoginArgs(Activity activity,
                                   OnLoginFinishedListener listener,
                                   AccountNegotiation negotiation,
                                   LoginUiModel model) {
        if (listener == null) {
            Logger.error("OnLoginFinishedListener invalid, error code: %s", 2L);
            return false;
        }

        if (negotiation == null) {
            notifyFailure(listener, 4L, SdkContext.getString(R.string.m4399_login_error_invalid_negotiation));
            return false;
        }

        if (!ActivityUtils.isActivityAlive(activity)) {
            notifyFailure(listener, 1L, "'Activity activity' invalid: null or is finishing");
            return false;
        }

        if (!isReady()) {
            notifyFailure(listener, 80103L, activity.getString(R.string.m4399_login_error_not_inited));
            return false;
        }

        // validate() returns 0 when the privacy settings pass; otherwise it returns a string
        // resource id that supplies the message.
        int errorResId = model.privacySpannableHolder().validate();
        if (errorResId != 0) {
            notifyFailure(listener, 5L, activity.getString(errorResId));
            return false;
        }
        Logger.wtfObjectIfDebug("====== 2.0 Login-Check args: OK ======");
        return true;
    }

    /**
     * 清除登录回调
     */
    public synchronized void clearListener() {
        loginListener = null;
    }

    public LoginImpl currentImpl() {
        return implSelector.currentImpl();
    }

    public OnLoginFinishedListener getLoginListener() {
        return loginListener;
    }

    void setLoginListener(OnLoginFinishedListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Called once an account has been chosen. With no current impl, code 100002 goes to the stored
     * listener; otherwise the chosen username is passed to the impl.
     */
    public void onAccountNegotiated(AccountCandidate accountCandidate) {
        Logger.infoIfEnabled("======= Account Negotiation: %s", accountCandidate);
        LoginImpl currImpl = implSelector.currentImpl();
        if (currImpl == null) {
            notifyFailure(loginListener, 100002L, SdkContext.getString(R.string.m4399_login_error_object_dead));
        } else {
            currImpl.setUsername(accountCandidate.username());
        }
    }

    LoginImplSelector getImplSelector() {
        return implSelector;
    }

    /**
     * Requires init, because client stays null until then.
     */
    public String clientId() {
        return client.id();
    }

    /**
     * A null listener is tolerated because the stored listener may already have been cleared by
     * clearListener.
     */
    public static void notifyFailure(OnLoginFinishedListener listener, long code, String message) {
        if (listener != null) {
            listener.onLoginFinished(code, message, null);
        } else {
            Logger.wtfIfDebug("OnLoginFinishedListener invalid, maybe disposed, error code: %s", code);
        }
    }
}
