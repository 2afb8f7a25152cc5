/*
 * Outcome of an operation: a numeric code, a success flag and a message, all fixed at
 * construction, plus a data payload that stays assignable.
 */
package app.login.core;

import android.content.Context;

import androidx.annotation.NonNull;

public class Result<Data> {

    public static final transient Result<Void> SUCCESS = new Result<>(0, true, "success");

    public final long code;

    public final String message;

    public final boolean success;

    /**
     * Only the four-argument constructor sets this; every other constructor leaves it null.
     */
    public transient Data data;

    /**
     * Copies code, message and success but not data, so the copy's data starts out null.
     */
    public Result(Result<?> src) {
        this.code = src.code;
        this.message = src.message;
        this.success = src.success;
    }

    /**
     * Treats message as a string resource id and resolves it through SdkContext's application
     * context. Before SdkContext.init has set that context, the message falls back to "Unknown
     * error".
     */
    public Result(long code, boolean success, int message) {
        this.code = code;
        this.success = success;

        Context appContext = SdkContext.getAppContext();
        if (null != appContext) {
            this.message = appContext.getString(message);
        } else {
            this.message = "Unknown error";
        }

    }

    public Result(long code, boolean success, String message, Data data) {
        this.code = code;
        this.message = message;
        this.success = success;
        this.data = data;
    }

    public Result(long code, boolean success, String message) {
        this.code = code;
        this.message = message;
        this.success = success;
    }

    public long getCode() {
        return code;
    }

    public final Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    @NonNull
    @Override
    public String toString() {
        return "Result{" +
                "mCode=" + code +
                ", mMessage='" + message + '\'' +
                ", mSuccess=" + success +
                ", mData=" + data +
                '}';
    }
}
