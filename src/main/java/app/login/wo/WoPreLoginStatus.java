/*
 * Parses the SDK's pre-login answer into a status whose validity needs both a zero result code and
 * an expiry time computed at parse time.
 */
package app.login.wo;

import androidx.annotation.NonNull;

import app.login.exchange.LoginErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

// Pre-login result of the XiaoWo SDK, parsed from its JSON text
// (resultCode, resultMsg, traceId, operatorType, resultData{accessCode, mobile, expires}).
public class WoPreLoginStatus {
  /**
   * Holds this value until parsing sets a code, so a new or unparseable status is never valid.
   */
  public long resultCode = LoginErrorCodes.ERROR_NOT_PRE_LOGIN;
  public String resultMsg;
  public String mobile;
  public String accessCode;
  public String traceId;
  public String operatorType;
  // 过期时间（ms）
  public long expiresAt;

  public static WoPreLoginStatus parse(String jsonText) {
    WoPreLoginStatus status = new WoPreLoginStatus();

    try {
      JSONObject json = new JSONObject(jsonText);
      status.resultCode = json.optLong("resultCode");
      status.resultMsg = json.optString("resultMsg");
      status.traceId = json.optString("traceId");
      status.operatorType = json.optString("operatorType");

      JSONObject data = json.optJSONObject("resultData");
      if (data != null) {
        status.accessCode = data.optString("accessCode");
        status.mobile = data.optString("mobile");
        // Expiry is the parse time plus expires seconds, or 180 seconds when the field is absent.
        // For example, expires 60 parsed at time t gives t + 60000 ms.
        status.expiresAt =  System.currentTimeMillis() + 1000 * data.optLong("expires", 180);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      // Only the JSONObject constructor can throw here. The defaults therefore stay, and the
      // parser's message replaces resultMsg.
      status.resultMsg = e.getMessage();
    }

    return status;
  }

  @NonNull
  @Override
  public String toString() {
    return "WoPreLoginStatus{" +
        "resultCode=" + resultCode +
        ", resultMsg='" + resultMsg + '\'' +
        ", accessCode='" + accessCode + '\'' +
        ", mobile='" + mobile + '\'' +
        ", traceId='" + traceId + '\'' +
        ", operatorType='" + operatorType + '\'' +
        '}';
  }

  public boolean isValid() {
    // With no resultData, expiresAt stays 0, so even a zero code fails the time test.
    return resultCode == LoginErrorCodes.SUCCESS && System.currentTimeMillis() < expiresAt;
  }
}
