/*
 * Sends an exchange request to the given URL with the caller's parameter map, and turns the
 * returned Result into a single outcome for the listener. A successful Result counts as a finished
 * login only when its code is exactly 100. The listener then gets OK and a User built from the
 * returned LoginResult. In both methods, an unsuccessful Result goes to LoginManager.notifyFailure
 * with the server's code and message. The two methods differ only in what they do with a
 * successful Result whose code is not 100.
 */
package app.login.exchange;

import app.login.core.Logger;
import app.login.core.Result;
import app.login.core.ResultCallback;
import app.login.core.request.ApiRequest;
import cn.m4399.login.union.api.AccountNegotiation;
import cn.m4399.login.union.api.OnLoginFinishedListener;
import cn.m4399.login.union.api.User;

import java.util.Map;

public class LoginExchange {
  public static void exchangeLoginWithNegotiation(
      String apiUrl, Map<String, String> meta, OnLoginFinishedListener listener, final AccountNegotiation negotiation) {
    // meta is the parameter map built by the caller; WoLoginSdk passes its signed map here. The
    // response is parsed as LoginResult, and the callback runs when the request sent by send()
    // completes.
    new ApiRequest<LoginResult>(apiUrl, meta, LoginResult.class, new ResultCallback<LoginResult>() {
      @Override
      public void onResult(Result<LoginResult> retValue) {
        Logger.wtfIfDebug("****** 4.0 Login-Exchange token: %s", retValue);
        Logger.infoIfEnabled("====== 4.0 Login-Exchange token: %s", retValue.isSuccess());

        if (retValue.isSuccess()) {
          LoginResult loginResult = retValue.getData();

          // Success alone is not enough: a successful Result with any code other than 100 takes
          // the multi-account branch below.
          if (retValue.getCode() == 100L) {
            listener.onLoginFinished(LoginErrorCodes.OK, retValue.getMessage(), User.fromUserInfo(loginResult));
          } else {
            // Multiple candidate accounts: a silent negotiation reports failure instead
            if (negotiation instanceof SilentNegotiation) {
              LoginManager.notifyFailure(listener, retValue.getCode(), retValue.getMessage());
            } else {
              // The listener gets no call from this branch. The masked phone and candidate list
              // from loginResult go to the caller's negotiation.
              negotiation.onMultiAccount(loginResult.desensitizedPhone, loginResult.candidates);
            }
          }
        } else {
          LoginManager.notifyFailure(listener, retValue.getCode(), retValue.getMessage());
        }
      }
    }).send();
  }

  /**
   * Same flow without a negotiation, used by setUsername. A successful Result with any code other
   * than 100 is reported as a failure carrying that code.
   */
  public static void exchangeLogin(String apiUrl, Map<String, String> meta, OnLoginFinishedListener listener) {
    new ApiRequest<LoginResult>(apiUrl, meta, LoginResult.class, new ResultCallback<LoginResult>() {
      @Override
      public void onResult(Result<LoginResult> retValue) {
        Logger.wtfIfDebug("****** 4.1 Login-Exchange token: %s", retValue);
        Logger.infoIfEnabled("====== 4.1 Login-Exchange token: %s", retValue.isSuccess());
        if (retValue.isSuccess()) {
          LoginResult loginResult = retValue.getData();

          if (retValue.getCode() == 100L) {
            listener.onLoginFinished(LoginErrorCodes.OK, retValue.getMessage(), User.fromUserInfo(loginResult));
          } else {
            LoginManager.notifyFailure(listener, retValue.getCode(), retValue.getMessage());
          }
        } else {
          LoginManager.notifyFailure(listener, retValue.getCode(), retValue.getMessage());
        }
      }
    }).send();
  }
}
