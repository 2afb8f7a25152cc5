/*
 * Turns the JSON string returned by the carrier auth page into a plain result object holding a
 * numeric code, message, request id and, from "data", the access code and auth code that
 * LoginService later signs and sends for exchange. A code of 0 means success.
 */
package app.login.telecom;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.login.exchange.LoginErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

public class CtLoginResult {
    /**
     * Taken from "result"; valid JSON without that key also gets 80101.
     */
    public long code;
    public String message;
    /**
     * Filled from the "accessCode" key; stays null, unlike the empty-string defaults, when "data"
     * is absent.
     */
    public String accessToken;
    public String authCode;
    public String expiredTime;
    public String operatorType;
    public String reqId;

    /**
     * Never returns null. Empty input or malformed JSON returns an object with code 80101 and
     * every other field at its default.
     */
    public static CtLoginResult parse(String loginInfoJson) {
        CtLoginResult loginStatus = new CtLoginResult();

        if (TextUtils.isEmpty(loginInfoJson)) {
            loginStatus.code = LoginErrorCodes.ERROR_ABNORMAL_RESPONSE;
            return loginStatus;
        }

        try {
            JSONObject json = new JSONObject(loginInfoJson);
            loginStatus.code = json.optLong("result", LoginErrorCodes.ERROR_ABNORMAL_RESPONSE);
            loginStatus.message = json.optString("msg", "");
            // No fallback is given, so a missing "reqId" becomes the empty string that optString
            // returns.
            loginStatus.reqId = json.optString("reqId");

            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                loginStatus.accessToken = data.optString("accessCode", "");
                loginStatus.authCode = data.optString("authCode", "");
                loginStatus.expiredTime = data.optString("expiredTime", "");
                loginStatus.operatorType = data.optString("operatorType", "");
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, because the opt getters do not; on
            // this path no field has been read yet.
            e.printStackTrace();
            loginStatus.code = LoginErrorCodes.ERROR_ABNORMAL_RESPONSE;
        }

        return loginStatus;
    }

    public String getMessage() {
        return message;
    }

    public long getCode() {
        return code;
    }

    /**
     * Only an exact 0 counts, so 80101 from bad input and every nonzero carrier code are failures.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    @NonNull
    public String toString() {
        return "CtLoginResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", authCode='" + authCode + '\'' +
                ", expiredTime='" + expiredTime + '\'' +
                ", operatorType='" + operatorType + '\'' +
                ", reqId='" + reqId + '\'' +
                '}';
    }
}
