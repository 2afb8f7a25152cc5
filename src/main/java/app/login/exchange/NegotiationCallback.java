/*
 * Carries the arguments of one login call across asynchronous config loading. When
 * ClientConfigStore returns a success, the config goes to LoginImplSelector.init with a
 * LoginImplCallback, which reads these fields to run the login. A failed result ends the login
 * through LoginManager.notifyFailure with the store's code and message.
 */
package app.login.exchange;

import android.app.Activity;

import app.login.core.Result;
import app.login.core.ResultCallback;

import cn.m4399.login.union.api.AccountNegotiation;
import cn.m4399.login.union.api.LoginUiModel;
import cn.m4399.login.union.api.OnLoginFinishedListener;

class NegotiationCallback implements ResultCallback<ClientConfig> {
    /**
     * The fields are package-private so that LoginImplCallback can read them directly.
     */
    final LoginManager loginManager;
    final OnLoginFinishedListener listener;
    final Activity activity;
    final LoginUiModel model;
    final AccountNegotiation negotiation;

    public NegotiationCallback(
            LoginManager loginManager,
            OnLoginFinishedListener listener,
            Activity activity,
            LoginUiModel model,
            AccountNegotiation negotiation) {
        this.loginManager = loginManager;
        this.listener = listener;
        this.activity = activity;
        this.model = model;
        this.negotiation = negotiation;
    }

    @Override
    public void onResult(Result<ClientConfig> result) {
        if (result.isSuccess()) {
            // The whole Result is passed on so that LoginImplCallback can hand result.getData() to
            // impl.login.
            loginManager.getImplSelector().init(result.getData(), new LoginImplCallback(this, result));
        } else {
            LoginManager.notifyFailure(listener, result.getCode(), result.getMessage());
        }
    }
}
