/*
 * Holds per-carrier app credentials and API addresses parsed from the config endpoint's response.
 * As a ResponseParser it first accepts a response in isSuccess. parseResponse then decrypts the
 * config string with DES/CBC, parses it as JSON and copies the app ids, secrets and API addresses
 * into fields. It is Serializable so that ClientConfigStore can persist it, and valid() gates the
 * use of both cached and freshly fetched instances.
 */
package app.login.exchange;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.login.core.request.ResponseParser;

import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfig implements ResponseParser, Serializable {
    /**
     * A fixed serialVersionUID keeps previously persisted instances readable as long as the
     * serialized fields stay compatible.
     */
    private static final long serialVersionUID = 5248967882356067238L;
    private static final byte[] iv = {};
    private String keyTelecom;
    private String secretTelecom;
    private String apiTelecom;

    private String keyXioWo;
    private String secretXioWo;

    private String apiXiaoWo;

    /**
     * Strips backslashes, Base64-decodes without line wraps and decrypts with
     * DES/CBC/PKCS5Padding. Any failure, such as bad Base64 or bad padding, yields "{}", which
     * parses to an object with no sections and so leaves every field untouched.
     */
    private String decrypt(final String raw) {
        try {
            // Removes JSON-style escaping from the transport string, e.g. "\/" becomes "/", before
            // the Base64 decode.
            String txt = raw.replaceAll("\\\\", "");
            DESKeySpec desKey = new DESKeySpec("".getBytes("utf-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec spec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, securekey, spec);

            return new String(cipher.doFinal(Base64.decode(txt.getBytes("utf-8"),
                    Base64.NO_WRAP)), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "{}";
    }

    public String apiTelecom() {
        return apiTelecom;
    }

    public String apiXiaoWo() {
        return apiXiaoWo;
    }

    @Override
    public boolean isSuccess(final int httpCode, final JSONObject body) {
        // A body without a code gives optInt 0 and is rejected, as is one whose result is missing
        // or JSON null.
        return httpCode == 200 && body != null && body.optInt("code") == 100 && !body.isNull("result");
    }

    public String keyTelecom() {
        return keyTelecom;
    }

    public String keyXioWo() {
        return keyXioWo;
    }

    @Override
    public void parseResponse(final JSONObject resultJson) {
        try {
            String appConfigText = decrypt(resultJson.optString("config"));
            // Malformed decrypted text throws a JSONException, which is caught below and leaves
            // the fields as they were.
            JSONObject appConfig = new JSONObject(appConfigText);

            JSONObject app = appConfig.optJSONObject("app");
            // Each section is optional; a missing section leaves its fields null, which valid()
            // then rejects.
            if (app != null) {
                JSONObject tianyi = app.optJSONObject("tianyi");
                if (tianyi != null) {
                    keyTelecom = tianyi.optString("appId");
                    secretTelecom = tianyi.optString("secret");
                }

                JSONObject woPlus = app.optJSONObject("");
                if (woPlus != null) {
                    keyXioWo = woPlus.optString("appId");
                    secretXioWo = woPlus.optString("secret");
                }
            }

            JSONObject api = appConfig.optJSONObject("api");
            if (api != null) {
                apiTelecom = api.optString("tianyi");
                apiXiaoWo = api.optString("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String secretTelecom() {
        return secretTelecom;
    }

    public String secretXioWo() {
        return secretXioWo;
    }

    @Override
    public @NonNull String toString() {
        return "ClientConfig{" +
                "keyTelecom='" + keyTelecom + '\'' +
                ", secretTelecom='" + secretTelecom + '\'' +
                ", apiTelecom='" + apiTelecom + "" +
                keyXioWo + "" +
                secretXioWo + "" +
                apiXiaoWo + '\'' +
                '}';
    }

    /**
     * All six values must be non-empty, and TextUtils.isEmpty treats null and "" alike. A config
     * that lacks either carrier's values is therefore rejected as a whole.
     */
    boolean valid() {
        return !TextUtils.isEmpty(keyTelecom) && !TextUtils.isEmpty(secretTelecom)
                && !TextUtils.isEmpty(apiTelecom)
                && !TextUtils.isEmpty(keyXioWo) && !TextUtils.isEmpty(secretXioWo)
                && !TextUtils.isEmpty(apiXiaoWo);
    }
}
