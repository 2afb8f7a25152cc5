/*
 * Receives the carrier selection made for one login call and either starts that login or ends it
 * with the selector's error.
 */
package app.login.exchange;

import app.login.core.Result;

class LoginImplCallback implements LoginImplSelector.ImplResultCallback {
    private final NegotiationCallback negotiationCallback;
    private final Result<ClientConfig> result;

    public LoginImplCallback(NegotiationCallback negotiationCallback, Result<ClientConfig> result) {
        this.negotiationCallback = negotiationCallback;
        this.result = result;
    }

    @Override
    public void onImplResult(long code, String message, LoginImpl impl) {
        // The manager's listener is set before impl.login so that onAccountNegotiated can later
        // report failures to it. A non-zero code or a null impl ends the login with no result.
        if (code == 0L && impl != null) {
            negotiationCallback.loginManager.setLoginListener(negotiationCallback.listener);
            impl.login(negotiationCallback.activity, result.getData(), negotiationCallback.model, negotiationCallback.listener, negotiationCallback.negotiation);
        } else {
            negotiationCallback.listener.onLoginFinished(code, message, null);
        }
    }
}
