/*
 * Contract for one carrier's login. LoginImplSelector calls loginWithConfig to set up an
 * implementation, and LoginManager then routes preLogin, login and setUsername to whichever
 * instance is current. implName identifies the implementation, and the selector compares names to
 * decide whether to reuse an instance.
 */
package app.login.exchange;

import android.app.Activity;

import cn.m4399.login.union.api.AccountNegotiation;
import cn.m4399.login.union.api.LoginUiModel;
import cn.m4399.login.union.api.OnLoginFinishedListener;
import cn.m4399.login.union.api.OnResultListener;
import cn.m4399.login.union.api.PreLoginStatus;

/**
 * 登录实现类
 */
public interface LoginImpl {

    String implName();

    PreLoginStatus preLoginStatus();

    void preLogin(OnResultListener callback);

    /**
     * Code 0 through the callback keeps this instance as current; any other code makes the
     * selector drop it.
     */
    void loginWithConfig(ClientConfig config, OnResultListener callback);

    void login(final Activity activity, ClientConfig config,
               final LoginUiModel model,
               final OnLoginFinishedListener listener,
               AccountNegotiation accountNegotiation);

    void setUsername(String username);
}
