/*
 * Receives a finished Result; ApiRequest calls it on both success and failure.
 */
package app.login.core;

public interface ResultCallback<T> {
    void onResult(Result<T> result);
}
