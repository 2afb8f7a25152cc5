/*
 * Runs the one-tap login flow for the carrier SDK behind the LoginImpl interface. The SDK is
 * initialized either eagerly in loginWithConfig or lazily in login, pre-login goes through the
 * shared PreLoginManager, and on success openAuthPage shows the SDK's auth page built by
 * AuthUiFactory. A successful page result is stored in loginResult, signed by buildSignedParams
 * and exchanged with the server at the address held in token. Every page result, good or bad, then
 * resets the pre-login state. setUsername reuses the stored result and address for a second
 * exchange.
 */
package app.login.telecom;

import android.app.Activity;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.login.union.R;
import cn.m4399.login.union.api.AccountNegotiation;
import cn.m4399.login.union.api.LoginUiModel;
import cn.m4399.login.union.api.OnLoginFinishedListener;
import cn.m4399.login.union.api.OnResultListener;
import cn.m4399.login.union.api.PreLoginStatus;

import app.login.core.Logger;
import app.login.core.Result;
import app.login.core.ResultCallback;
import app.login.core.SdkContext;
import app.login.exchange.ApiEnvResolver;
import app.login.exchange.CarrierType;
import app.login.exchange.ClientConfig;
import app.login.exchange.LoginErrorCodes;
import app.login.exchange.LoginExchange;
import app.login.exchange.LoginImpl;
import app.login.exchange.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class LoginService implements LoginImpl {

    /**
     * Evaluated once, when the service is constructed, so implName keeps the carrier seen at that
     * moment.
     */
    public final String carrierName = CarrierType.current().name();

    public final PreLoginManager preLoginManager = new PreLoginManager();

    /**
     * Set as soon as the SDK init call returns; nothing here checks what init did.
     */
    public boolean initialized;

    public CtLoginResult loginResult;

    public String token;

    @Override
    public String implName() {
        return carrierName;
    }


    @Override
    public void loginWithConfig(ClientConfig config, OnResultListener listener) {
        initCarrierSdk(config);
        // Unlike preLogin(listener) below, this path always sends a fresh pre-login request, even
        // when a valid one is cached.
        preLoginManager.preLogin(listener);
    }

    public final void initCarrierSdk(ClientConfig config) {
        CtAuth.getInstance().init(SdkContext.getAppContext(),
                config.keyTelecom(), config.secretTelecom(),
                SdkContext.isDebuggable());
        initialized = true;
        Logger.infoIfEnabled("====== 1.2 Init 3rd service: %s ======", implName() + ", " + isInitialized());
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public PreLoginStatus preLoginStatus() {
        return preLoginManager.toPreLoginStatus();
    }

    @Override
    public void preLogin(final OnResultListener listener) {
        // Without initialization the listener gets ERROR_NOT_INITED and no request is sent; with
        // it, a still-valid cached pre-login is reused.
        if (isInitialized()) {
            preLoginManager.preLoginWithCallback(new ResultCallback<PreLoginResult>() {
                @Override
                public void onResult(Result<PreLoginResult> result) {
                    listener.onResult(result.getCode(), result.getMessage());
                }
            });
        } else {
            String message = SdkContext.getString(R.string.m4399_login_error_not_inited);
            listener.onResult(LoginErrorCodes.ERROR_NOT_INITED, message);
        }
    }

    @Override
    public void login(final Activity activity, final ClientConfig config,
                      final LoginUiModel model, final OnLoginFinishedListener listener,
                      final AccountNegotiation negotiation) {
        if (!initialized) {
            // 尚未初始化时先初始化第三方 SDK
            initCarrierSdk(config);
            Logger.infoIfEnabled("====== 3.1 Login-Ct: 3rd service OK: %s", initialized);
        }

        // The listener passed to login is used only for a pre-login failure; the auth-page result
        // goes to the listener held by LoginManager.
        preLoginManager.preLoginWithCallback(new ResultCallback<PreLoginResult>() {
            @Override
            public void onResult(Result<PreLoginResult> result) {
                if (result.isSuccess()) {
                    // token holds the exchange address from config, and it must be set before the
                    // page opens because the result callback reads it.
                    token = config.apiTelecom();
                    openAuthPage(activity, model, negotiation);
                } else {
                    LoginManager.notifyFailure(listener, result.getCode(), result.getMessage());
                }
            }
        });
    }

    public final void openAuthPage(final Activity activity, final LoginUiModel model,
                                   final AccountNegotiation negotiation) {
        final OnLoginFinishedListener listener = LoginManager.instance().getLoginListener();
        final AuthUiFactory factory = new AuthUiFactory(activity.getLayoutInflater());

        // 3.2 启动授权页，并获取一键登录凭证
        Logger.formatMessage("====== 3.2 Login-Ct use 3rd service...");
        // Both configs are built as arguments before the page opens, so factory.otherLoginShown is
        // already set by the time the result callback reads it.
        CtAuth.getInstance().openAuthActivity(activity,
                factory.buildPageConfig(model),
                factory.buildViewConfig(model),
                new ResultListener() {
                    @Override
                    public void onResult(String oDataInfo) {
                        CtLoginResult loginInfo = CtLoginResult.parse(oDataInfo);
                        Logger.infoIfEnabled("====== 3.3 Login-Ct callback: %s", loginInfo.isSuccess());
                        Logger.wtfIfDebug("****** 3.3 Login-Ct callback: %s", oDataInfo);
                        if (loginInfo.isSuccess()) {
                            CtAuth.getInstance().finishAuthActivity();
                            // Stored before buildSignedParams, which reads accessToken and
                            // authCode from this field.
                            loginResult = loginInfo;
                            String exchangeUrl = token;

                            // 加签名
                            String username = "";
                            // The model's extra arguments are copied into a new map, so the signed
                            // fields are added without changing the model's own map.
                            Map<String, String> fields = buildSignedParams(username, new HashMap<>(model.extraArg()));
                            LoginExchange.exchangeLoginWithNegotiation(exchangeUrl, fields, listener, negotiation);
                        } else {
                            long code = loginInfo.getCode();
                            // 特定错误码或没有其它登录选项时，关闭授权页
                            if (code == 80200 || code == 80201 ||
                                    (model.noExtendView() && !factory.otherLoginShown)) {
                                CtAuth.getInstance().finishAuthActivity();
                            }
                            // 失败回调
                            LoginManager.notifyFailure(listener, code, loginInfo.getMessage());
                        }
                        // Runs after both outcomes: the used pre-login state is dropped and a new
                        // request starts in the background.
                        preLoginManager.resetStatus();
                    }
                }
        );
    }

    @Override
    public void setUsername(String username) {
        // Relies on an earlier successful auth-page result, because token and loginResult are read
        // as openAuthPage left them; the return value of buildSignedParams is ignored since it
        // fills extraArgs in place.
        String exchangeUrl = token;
        HashMap<String, String> extraArgs = new HashMap<>();
        buildSignedParams(username, extraArgs);
        OnLoginFinishedListener listener = LoginManager.instance().getLoginListener();
        // 直接调用登录协议接口
        LoginExchange.exchangeLogin(exchangeUrl, extraArgs, listener);
    }

    /**
     * Fills and returns the map it is given. The put values and the digest arguments must stay the
     * same values, or the signature will not match the fields.
     */
    public final Map<String, String> buildSignedParams(String username, Map<String, String> fields) {
        // clientId and pkgName are read once and used for both the map and the digest, so the two
        // always see the same values.
        String clientId = LoginManager.instance().clientId();
        String pkgName = ApiEnvResolver.currentPackageName();

        fields.put("accessCode", loginResult.accessToken);
        fields.put("authCode", loginResult.authCode);
        fields.put("clientId", clientId);
        fields.put("packageName", pkgName);
        fields.put("username", username);
        // 签名内容依次为 accessCode、authCode、clientId、packageName、username
        String sign = ApiEnvResolver.digestOfStrings(
                loginResult.accessToken, loginResult.authCode, clientId, pkgName, username);
        fields.put("sign", sign);
        return fields;
    }
}
