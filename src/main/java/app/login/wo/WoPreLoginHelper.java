/*
 * Holds the latest XiaoWo pre-login state and refreshes it through the shared UniAccountHelper,
 * with each request passing 10_000. preLogin refreshes silently, and preLoginXiaoWo refreshes and
 * reports the code and message. getPreLoginStatus answers at once from a still-valid state, or
 * otherwise fetches a new one. Each SDK answer replaces preLoginStatus, and the getters read
 * whichever state was parsed last.
 */
package app.login.wo;

import cn.m4399.login.union.api.OnResultListener;
import cn.m4399.login.union.api.PreLoginStatus;

import com.unicom.xiaowo.account.shield.ResultListener;

import app.login.core.Logger;
import app.login.core.Result;
import app.login.core.ResultCallback;

public class WoPreLoginHelper {
  /**
   * Holds the listener of the request started by getPreLoginStatus; that listener clears this
   * field after answering.
   */
  public ResultListener resultListener;
  public WoPreLoginStatus preLoginStatus;

  public final boolean isStatusValid() {
    return preLoginStatus != null && preLoginStatus.isValid();
  }

  public void preLogin() {
    // A fresh object has code ERROR_NOT_PRE_LOGIN and expiresAt 0, so isStatusValid stays false
    // until the SDK answers. A getPreLoginStatus call in between therefore starts its own fetch.
    preLoginStatus = new WoPreLoginStatus();

    WoLoginSdk.getAccountHelper().login(10_000, new ResultListener() {
      @Override
      public void onResult(String retString) {
        preLoginStatus = WoPreLoginStatus.parse(retString);
        Logger.infoIfEnabled("====== 5.0 Wo SDK preLogin: %s", preLoginStatus.isValid());
        Logger.wtfIfDebug("****** 5.0 Wo SDK preLogin: %s", retString);
      }
    });
  }

  public void preLoginXiaoWo(final OnResultListener listener) {
    WoLoginSdk.getAccountHelper().login(10_000, new ResultListener() {
      @Override
      public void onResult(String retString) {
        preLoginStatus = WoPreLoginStatus.parse(retString);
        Logger.infoIfEnabled("====== 1.2 Pre-Login XiaoWo SDK: %s", preLoginStatus.isValid());
        Logger.wtfIfDebug("****** 1.2 Pre-Login XiaoWo SDK: %s", retString);

        // The listener gets the parsed code even when the state has already expired, since isValid
        // is only logged here.
        listener.onResult(preLoginStatus.resultCode, preLoginStatus.resultMsg);
      }
    });
  }

  public void getPreLoginStatus(final ResultCallback<WoPreLoginStatus> callback) {
    if (isStatusValid()) {
      Logger.formatMessage("====== 2.1.0 Wo SDK use current preLogin state");
      // The Result carries only the success code and no status object; callers read the state from
      // this helper.
      callback.onResult(new Result<WoPreLoginStatus>(Result.SUCCESS));
      return;
    }

    resultListener = new ResultListener() {
      @Override
      public void onResult(String retString) {
        preLoginStatus = WoPreLoginStatus.parse(retString);
        Logger.infoIfEnabled("====== 2.1.1 Wo SDK preLogin: %s", preLoginStatus.isValid());
        Logger.wtfIfDebug("****** 2.1.1 Wo SDK preLogin: %s", retString);

        // Success follows isValid, not just the code. For example, a zero code without resultData
        // leaves expiresAt at 0 and is reported as failure.
        callback.onResult(new Result<WoPreLoginStatus>(preLoginStatus.resultCode, preLoginStatus.isValid(), preLoginStatus.resultMsg));

        resultListener = null;
      }
    };

    WoLoginSdk.getAccountHelper().login(10_000, this.resultListener);
  }

  public PreLoginStatus toPreLoginStatus() {
    return new PreLoginStatus(preLoginStatus.resultCode, preLoginStatus.operatorType, preLoginStatus.mobile);
  }

  public String getAccessCode() {
    // Falls back to an empty string only when no state exists; a parsed state can still hold an
    // empty or missing access code.
    return preLoginStatus != null ? preLoginStatus.accessCode : "";
  }

  public String getDesensitisedPhone() {
    return preLoginStatus != null ? preLoginStatus.mobile : "";
  }
}
