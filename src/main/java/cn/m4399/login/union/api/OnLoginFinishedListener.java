package cn.m4399.login.union.api;

/**
 * Receives the end of a one-tap login: code 0 with the user, or a failure code and message with a
 * null user.
 */
public interface OnLoginFinishedListener {
    void onLoginFinished(long code, String message, User user);
}
