package cn.m4399.login.union.api;

import android.app.Activity;

import app.login.exchange.LoginManager;

/**
 * To initiate the login sdk, configure the global parameters including
 * client, debuggable, etc. uniformly, and to login with the initiated sdk.
 * <p/>
 */
public class LoginNonPassword {

    /**
     * Initiate the login sdk just to produce and prepare the basic capabilities.
     */
    public static void init(Options options, Client client, OnResultListener callback) {
        LoginManager.instance().init(options, client, callback);
    }

    /**
     * Destroy the shared instance of sdk.
     */
    public static void destruct() {
        // Only clears the listener held by the shared LoginManager. Nothing else is torn down
        // here.
        LoginManager.instance().clearListener();
    }

    /**
     * To check if the login environment is supported, the result is reported
     * to the callback.
     */
    public static void canSupport(OnResultListener callback) {
        // The check runs through preLogin, so the answer comes on the callback, not as a
        // return value.
        LoginManager.instance().preLogin(callback);
    }

    /**
     * To login with a default {@link LoginUiModel}.
     *
     * @param activity   The activity is used to present the login flow.
     * @param callback   Receiver for logging in. Both direct login and account
     *                   negotiation results are responded with it.
     * @param negotiator Negotiator is used to select one of the cached account, or
     *                   create a new account.
     * @see #getPreLoginStatus()
     */
    public static void login(Activity activity,
                             OnLoginFinishedListener callback, AccountNegotiation negotiator) {
        // Uses a fresh default LoginUiModel, that is, the bundled layouts and the default app name
        // string from its constructor.
        LoginManager.instance().loginWithNegotiation(activity, callback, negotiator, new LoginUiModel());
    }

    public static void login(Activity activity,
                             OnLoginFinishedListener callback, LoginUiModel model) {
        // Without a negotiator this calls LoginManager.login rather than loginWithNegotiation.
        LoginManager.instance().login(activity, callback, model);
    }

    public static void login(Activity activity,
                             OnLoginFinishedListener callback, AccountNegotiation negotiator, LoginUiModel model) {
        LoginManager.instance().loginWithNegotiation(activity, callback, negotiator, model);
    }

    /**
     * To get the PreLoginStatus includes the operator type and phone number
     *
     * @return PreLoginStatus
     */
    public static PreLoginStatus getPreLoginStatus() {
        // Read from the shared LoginManager on every call. Its code holds one of the values in
        // Code.
        return LoginManager.instance().preLoginStatus();
    }

    /**
     * The version of login sdk.
     */
    public static String getVersion() {
        // Static, so it can be read before init.
        return LoginManager.sdkVersion();
    }

    /**
     * To check the init status of login sdk, return true if already inited.
     */
    public static boolean isInited() {
        return LoginManager.instance().isReady();
    }
}
