/*
 * Parses the carrier SDK's pre-login JSON into a code, message, access code, operator type and
 * expiry, and uses them to decide whether the pre-login can be reused. Empty input, or text that
 * is not a JSON object, leaves the default code ERROR_NOT_PRE_LOGIN, so such a result is never
 * valid.
 */
package app.login.telecom;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.m4399.login.union.R;

import app.login.core.SdkContext;
import app.login.exchange.LoginErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

public class PreLoginResult {
    public long code = LoginErrorCodes.ERROR_NOT_PRE_LOGIN;
    /**
     * Compared with System.currentTimeMillis() in isValid, so it is read as epoch milliseconds; it
     * is 0 when "data" or the key is absent.
     */
    public long expiredTime;
    public String message;
    public String accessCode;
    public String operatorType;

    public static PreLoginResult parse(String statusJson) {
        PreLoginResult preStatus = new PreLoginResult();

        if (TextUtils.isEmpty(statusJson)) {
            return preStatus;
        }

        try {
            JSONObject json = new JSONObject(statusJson);
            preStatus.code = json.optLong("result", LoginErrorCodes.ERROR_NOT_PRE_LOGIN);
            preStatus.message = json.optString("msg", "");

            // -10008: 请求次数超过限制
            if (preStatus.code == LoginErrorCodes.ERROR_OVER_LIMIT) {
                // Overrides whatever "msg" said with the app's own text.
                preStatus.message = SdkContext.getAppContext().getString(R.string.m4399_login_error_over_limit);
            }

            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                preStatus.accessCode = data.optString("accessCode");
                preStatus.expiredTime = data.optLong("expiredTime");
                preStatus.operatorType = data.optString("operatorType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return preStatus;
    }

    public String getErrorMessage() {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        // Example: with no "msg" key, message is "", so code ERROR_NOT_PRE_LOGIN returns the
        // localized text and any other code returns "Unknown error".
        if (code == LoginErrorCodes.ERROR_NOT_PRE_LOGIN) {
            return SdkContext.getAppContext().getString(R.string.ct_account_error_not_pre_login);
        }
        return "Unknown error";
    }

    public boolean isValid() {
        // Example: code 0 with no "data" keeps expiredTime at 0, which is always behind the clock,
        // so the result is invalid.
        return code == 0 && System.currentTimeMillis() < expiredTime;
    }

    @Override
    @NonNull
    public String toString() {
        return "CtPreLoginStatus{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", accessCode='" + accessCode + '\'' +
                ", expiredTime=" + expiredTime +
                '}';
    }
}
