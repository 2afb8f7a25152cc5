/*
 * Wraps a login result as the public user type: fromUserInfo copies the uid, both tokens and the
 * new-account flag into a fresh User, and the getters return those copied fields.
 */
package cn.m4399.login.union.api;

import app.login.exchange.LoginResult;

/**
 * The logged in user and its tokens.
 */
public final class User extends LoginResult {

    /**
     * Each value is read once through the source's getters, so later changes to info do not reach
     * the returned User.
     */
    public static User fromUserInfo(LoginResult info) {
        User user = new User();
        user.uid = info.uid();
        user.accessToken = info.accessToken();
        user.refreshToken = info.refreshToken();
        user.register = info.register();
        return user;
    }

    @Override
    public String uid() {
        return uid;
    }

    @Override
    public String accessToken() {
        return accessToken;
    }

    @Override
    public String refreshToken() {
        return refreshToken;
    }


    /**
     * whether it is a new account user
     */
    @Override
    public boolean register() {
        return register;
    }
}
