/*
 * Holds the latest pre-login state for the carrier SDK and refreshes it through three request
 * paths. preLogin always asks the SDK and reports to a plain listener. preLoginWithCallback reuses
 * the state while it is valid and otherwise asks the SDK. resetStatus drops the state and asks
 * again without reporting. Each SDK callback replaces status with a newly parsed PreLoginResult
 * instead of changing it, and isPreLoginValid and toPreLoginStatus read whichever object is
 * current.
 */
package app.login.telecom;

import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.login.union.api.OnResultListener;
import cn.m4399.login.union.api.PreLoginStatus;

import app.login.core.Logger;
import app.login.core.Result;
import app.login.core.ResultCallback;

public class PreLoginManager {

    /**
     * One setting object, shared by every request made here.
     */
    public final CtSetting ctSetting = new CtSetting(5000, 5000, 10000);
    public PreLoginResult status = new PreLoginResult();

    public ResultListener resultListener;

    public void resetStatus() {
        // Replaced before the request is sent, so until the callback arrives isPreLoginValid is
        // false and preLoginWithCallback sends its own request.
        status = new PreLoginResult();
        // 重置状态后重新预取号
        CtAuth.getInstance().requestPreLogin(ctSetting, new ResultListener() {
            @Override
            public void onResult(String s) {
                // 更新预取号状态
                status = PreLoginResult.parse(s);
                Logger.infoIfEnabled("====== 3.4: reset Ct SDK pre-login status: %s", status.isValid());
                Logger.wtfIfDebug("====== 3.4: reset Ct SDK pre-login status: %s", status);
            }
        });
    }

    public void preLogin(final OnResultListener listener) {
        CtAuth.getInstance().requestPreLogin(ctSetting, new ResultListener() {
            @Override
            public void onResult(String s) {
                status = PreLoginResult.parse(s);
                Logger.infoIfEnabled("====== 1.2 Pre-Login Ct SDK: %s", isPreLoginValid());
                Logger.wtfIfDebug("****** 1.2 Pre-Login Ct SDK: %s", s);
                listener.onResult(status.code, status.getErrorMessage());
            }
        });
    }

    public void preLoginWithCallback(final ResultCallback<PreLoginResult> callback) {
        // 避免重复调用
        if (isPreLoginValid()) {
            Logger.formatMessage("====== 2.1.0 Ct SDK use current preLogin state");
            // On the cached path the result carries only Result.SUCCESS, not the PreLoginResult
            // itself.
            callback.onResult(new Result<PreLoginResult>(Result.SUCCESS));
            return;
        }

        // Kept in a field while the request is pending and cleared after its single callback.
        resultListener = new ResultListener() {
            @Override
            public void onResult(String s) {
                status = PreLoginResult.parse(s);
                Logger.infoIfEnabled("====== 2.1.1 Ct SDK preLogin: %s", isPreLoginValid());
                Logger.wtfIfDebug("****** 2.1.1 Ct SDK preLogin: %s", s);
                callback.onResult(new Result<>(
                        status.code, isPreLoginValid(),
                        status.getErrorMessage()
                ));
                // 回调一次，将 resultListener 置空
                resultListener = null;
            }
        };

        CtAuth.getInstance().requestPreLogin(ctSetting, resultListener);
    }

    public final boolean isPreLoginValid() {
        return status.isValid();
    }

    public PreLoginStatus toPreLoginStatus() {
        // operatorType is null when the last response had no "data" object.
        return new PreLoginStatus(status.code, status.operatorType, "");
    }
}
