/*
 * Carrier login for Unicom through the XiaoWo SDK, reached via the shared UniAccountHelper
 * singleton. initSdk sets up the helper with the config's key and secret. WoPreLoginHelper then
 * obtains a pre-login state holding a masked phone and an access code. login makes sure that state
 * is still valid, records the exchange URL, installs loginCallback and opens WoLoginActivity. On a
 * success result, loginCallback stores the access token and posts it with signed parameters to the
 * exchange URL. On any result, it then clears itself and starts a new pre-login. setUsername
 * reuses the stored token and URL to run a second exchange that carries a username.
 */
package app.login.wo;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.login.union.R;
import cn.m4399.login.union.api.AccountNegotiation;
import cn.m4399.login.union.api.LoginUiModel;
import cn.m4399.login.union.api.OnLoginFinishedListener;
import cn.m4399.login.union.api.OnResultListener;
import cn.m4399.login.union.api.PreLoginStatus;
import cn.m4399.login.union.wo.WoLoginActivity;

import com.unicom.xiaowo.account.shield.UniAccountHelper;

import app.login.core.Logger;
import app.login.core.Result;
import app.login.core.ResultCallback;
import app.login.core.SdkContext;
import app.login.exchange.ApiEnvResolver;
import app.login.exchange.ClientConfig;
import app.login.exchange.CarrierType;
import app.login.exchange.LoginErrorCodes;
import app.login.exchange.LoginExchange;
import app.login.exchange.LoginImpl;
import app.login.exchange.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class WoLoginSdk implements LoginImpl {
  /**
   * Set by login from config.apiXiaoWo() only after pre-login succeeds; both exchange calls post
   * to it.
   */
  public String exchangeUrl;
  /**
   * Replaced by each successful login callback and read by buildSignedParams for the token and the
   * signature.
   */
  public String accessToken;

  /**
   * Becomes true in initSdk. preLogin refuses to start while it is false, while login initialises
   * on demand instead.
   */
  public boolean sdkInited;
  public final WoPreLoginHelper preLoginHelper = new WoPreLoginHelper();
  public LoginUiModel loginUiModel;
  /**
   * Non-null from startLoginActivity until its first result, when the callback sets it back to
   * null. Exposed through getLoginCallback.
   */
  public ResultCallback<String> loginCallback;

  @Override
  public String implName() {
    return CarrierType.Unicom.name();
  }

  @Override
  public void loginWithConfig(ClientConfig config, final OnResultListener listener) {
    // sdkInited is true once this returns, whatever the pre-login below reports. The listener
    // receives the raw pre-login code and message.
    initSdk(config);

    preLoginHelper.preLoginXiaoWo(listener);
  }

  public final void initSdk(ClientConfig config) {
    getAccountHelper().init(SdkContext.getAppContext(), config.keyXioWo(), config.secretXioWo());

    // Set after init returns, so later login calls skip initialisation.
    sdkInited = true;
    Logger.infoIfEnabled("====== 1.2 Init 3rd service: %s, %s ", implName(), isSdkInited());
  }

  @Override
  public void preLogin(final OnResultListener listener) {
    if (!isSdkInited()) {
      // No SDK call is made in this case; the listener gets ERROR_NOT_INITED with the localised
      // message.
      listener.onResult(LoginErrorCodes.ERROR_NOT_INITED, SdkContext.getString(R.string.m4399_login_error_not_inited));
      return;
    }

    // Answers from a still-valid cached state or runs a fresh SDK pre-login. Only the code and
    // message reach the listener.
    preLoginHelper.getPreLoginStatus(new ResultCallback<WoPreLoginStatus>() {
      @Override
      public void onResult(Result<WoPreLoginStatus> retValue) {
        listener.onResult(retValue.getCode(), retValue.getMessage());
      }
    });
  }

  @Override
  public PreLoginStatus preLoginStatus() {
    return preLoginHelper.toPreLoginStatus();
  }

  @Override
  public void login(final Activity activity, final ClientConfig config, final LoginUiModel model, final OnLoginFinishedListener listener, final AccountNegotiation negotiation) {
    // Covers callers that never ran loginWithConfig; init then uses the config passed to login.
    if (!sdkInited) {
      initSdk(config);
      Logger.infoIfEnabled("====== 3.1 Login-Wo: 3rd service OK: %s", sdkInited);
    }

    // 更新预登录状态
    preLoginHelper.getPreLoginStatus(new ResultCallback<WoPreLoginStatus>() {
      @Override
      public void onResult(Result<WoPreLoginStatus> retValue) {
        // The page is opened only with a valid pre-login, because it is given the cached masked
        // phone and access code. A failure goes to the listener passed to login.
        if (retValue.isSuccess()) {
          setExchangeUrl(config.apiXiaoWo());
          startWoLogin(activity, model, negotiation);
        } else {
          LoginManager.notifyFailure(listener, retValue.getCode(), retValue.getMessage());
        }
      }
    });
  }

  public final void startLoginActivity(Activity activity, LoginUiModel model, final AccountNegotiation negotiation) {
    // A null model is replaced by a default LoginUiModel, so loginUiModel is non-null when the
    // callback reads extraArg.
    loginUiModel = model != null ? model : new LoginUiModel();

    // Taken from LoginManager now, not the listener given to login. The callback uses it for both
    // the exchange and failure reports.
    final OnLoginFinishedListener listener = LoginManager.instance().getLoginListener();
    loginCallback = new ResultCallback<String>() {
      @Override
      public void onResult(Result<String> retValue) {
        Logger.infoIfEnabled("====== 3.3 Login-Wo callback: %s", retValue.isSuccess());
        Logger.wtfIfDebug("****** 3.3 Login-Wo callback: %s", retValue);

        if (retValue.isSuccess()) {
          setAccessToken(retValue.getData());

          // Exchange the access token for a login
          String apiUrl = getExchangeUrl();

          // The copy matters because buildSignedParams writes into the map it is given, so the
          // model's own extraArg map stays unchanged.
          HashMap<String, String> map = new HashMap<>(requireUiModel().extraArg());

          // Signed with an empty username; setUsername signs the same token with the username it
          // is given.
          LoginExchange.exchangeLoginWithNegotiation(apiUrl, addLoginParams("", map), listener, negotiation);
        } else {
          LoginManager.notifyFailure(listener, retValue.getCode(), retValue.getMessage());
        }

        // 清空回调，重新预登录
        setLoginCallback(null);
        getPreLoginHelper().preLogin();
      }
    };

    Logger.formatMessage("====== 3.2 Login-Wo start activity...");

    Intent intent = new Intent(activity, WoLoginActivity.class);
    // Both values come from the cached state and are empty strings when no state has been parsed
    // yet.
    intent.putExtra("WoLoginActivity.KEY_DESENSITISED_PHONE_NO", preLoginHelper.getDesensitisedPhone());
    intent.putExtra("WoLoginActivity.KEY_DESENSITISED_ACCESS_CODE", preLoginHelper.getAccessCode());
    activity.startActivity(intent);
    activity.overridePendingTransition(loginUiModel.startEnterAnimation(), loginUiModel.startExitAnimation());
  }

  private void startWoLogin(Activity activity, LoginUiModel model, AccountNegotiation negotiation) {
    startLoginActivity(activity, model, negotiation);
  }

  // Exchange the access token together with the given username.
  @Override
  public void setUsername(String username) {
    String apiUrl = getExchangeUrl();

    // Depends on the token and URL stored by the earlier login path. The result goes to
    // LoginManager's current listener.
    LoginExchange.exchangeLogin(apiUrl, buildSignedParams(username, new HashMap<String, String>()), LoginManager.instance().getLoginListener());
  }

  /**
   * Writes five entries into reqParams in place and returns the same map, overwriting any entries
   * that already use these keys. The sign is digestOfStrings over accessToken, clientId,
   * packageName and username in that order, so a call for user u signs (token, clientId,
   * packageName, u).
   */
  public final Map<String, String> buildSignedParams(String username, Map<String, String> reqParams) {
    String clientId = LoginManager.instance().clientId();
    String packageName = ApiEnvResolver.currentPackageName();

    reqParams.put("accessToken", this.accessToken);
    reqParams.put("clientId", clientId);
    reqParams.put("packageName", packageName);
    reqParams.put("username", username);
    reqParams.put("sign", ApiEnvResolver.digestOfStrings(this.accessToken, clientId, packageName, username));

    return reqParams;
  }

  private Map<String, String> addLoginParams(String username, Map<String, String> reqParams) {
    return buildSignedParams(username, reqParams);
  }

  public static UniAccountHelper getAccountHelper() {
    // Every caller gets this same instance, so WoPreLoginHelper's requests use the helper set up
    // in initSdk.
    return UniAccountHelper.getInstance();
  }

  public WoPreLoginHelper getPreLoginHelper() {
    return preLoginHelper;
  }

  public LoginUiModel getLoginUiModel() {
    return loginUiModel;
  }

  private LoginUiModel requireUiModel() {
    return loginUiModel;
  }

  public ResultCallback<String> getLoginCallback() {
    return loginCallback;
  }

  public void setLoginCallback(ResultCallback<String> loginCallback) {
    this.loginCallback = loginCallback;
  }

  private String getExchangeUrl() {
    return exchangeUrl;
  }

  private String setAccessToken(String accessToken) {
    this.accessToken = accessToken;
    return accessToken;
  }

  private String setExchangeUrl(String exchangeUrl) {
    this.exchangeUrl = exchangeUrl;
    return exchangeUrl;
  }

  public boolean isSdkInited() {
    return sdkInited;
  }
}
