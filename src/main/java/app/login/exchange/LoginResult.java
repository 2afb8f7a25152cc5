/*
 * Parses the login response, which either completes a login or asks the user to pick among several
 * accounts. isSuccess accepts HTTP 200 with body code 100 or 100001 and a non-null result, and
 * records the body code in a field. parseResponse reads that field to decide which values to fill,
 * so isSuccess must run before parseResponse.
 */
package app.login.exchange;

import androidx.annotation.NonNull;

import app.login.core.request.ResponseParser;

import cn.m4399.login.union.api.AccountCandidate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResult implements ResponseParser {
    protected final List<AccountCandidate> candidates = new ArrayList<>();
    protected String uid;
    protected String accessToken;
    protected String refreshToken;
    protected boolean register;
    protected String desensitizedPhone;
    /**
     * Body code saved by isSuccess; its default of 0 would send parseResponse down the
     * account-choice branch.
     */
    protected int code;

    public String accessToken() {
        return accessToken;
    }

    @Override
    public boolean isSuccess(int code, JSONObject body) {
        if (body == null) {
            return false;
        }
        // Stored before the HTTP check, so it is kept even for rejected responses.
        this.code = body.optInt("code");
        // Here the parameter code is the HTTP status and this.code is the body code.
        return code == 200 && (this.code == 100L || this.code == 100001L) && !body.isNull("result");
    }

    @Override
    public void parseResponse(JSONObject resultJson) {
        // Code 100 fills the tokens; any other stored code, normally 100001, fills the phone and
        // the candidate list instead.
        if (code == 100L) { // 登录成功
            uid = resultJson.optString("uid");
            accessToken = resultJson.optString("accessToken");
            refreshToken = resultJson.optString("refreshToken");
            // register is true only when the value is exactly 1; a missing value defaults to 0.
            register = resultJson.optInt("register", 0) == 1;
        } else { // 需要用户选择账号登录
            // When the phone is absent, a masked placeholder is used.
            desensitizedPhone = resultJson.optString("phone", "1**********");
            JSONArray array = resultJson.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that are not objects are skipped; the list is never cleared, so
                    // repeated parses accumulate candidates.
                    if (item != null) {
                        candidates.add(new AccountCandidate(
                                item.optString("uid"),
                                item.optString("username"),
                                item.optString("nick"),
                                item.optString("loginTime"),
                                item.optString("sface")));
                    }
                }
            }
        }
    }

    public String refreshToken() {
        return refreshToken;
    }

    public boolean register() {
        return register;
    }

    @Override
    public @NonNull String toString() {
        return "User{" +
                "uid='" + uid + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", register='" + register + '\'' +
                '}';
    }

    public String uid() {
        return uid;
    }
}
