package cn.m4399.login.union.api;

/**
 * Receives the result of init and of the pre-login checks: code 0 on success, otherwise one of
 * the codes in {@link Code} and its message.
 */
public interface OnResultListener {
    void onResult(long code, String message);
}
