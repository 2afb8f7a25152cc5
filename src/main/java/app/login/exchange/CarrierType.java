package app.login.exchange;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.login.core.SdkContext;

import cn.m4399.login.union.R;

/**
 * The carrier of the SIM card, read from its MCC-MNC. Only China Telecom and China Unicom support
 * the one-tap login; every other carrier (or no SIM) is Other.
 */
public enum CarrierType {
    Telecom(R.drawable.ic_launcher, R.string.m4399_login_carrier_telecom, R.string.m4399_login_privacy_protocol_telecom),
    Unicom(R.drawable.ic_launcher, R.string.m4399_login_carrier_unicom, R.string.m4399_login_privacy_protocol_unicom),
    Other(R.drawable.ic_launcher, R.string.m4399_login_carrier_other, R.string.m4399_login_privacy_protocol_other);

    private final int defaultAppLogo;
    private final int displayName;
    private final int privacyProtocol;

    CarrierType(@DrawableRes int defaultAppLogo, @StringRes int displayName, @StringRes int privacyProtocol) {
        this.defaultAppLogo = defaultAppLogo;
        this.displayName = displayName;
        this.privacyProtocol = privacyProtocol;
    }

    /**
     * Reads the SIM operator on every call. Without an app context or a SIM the result is Other.
     */
    public static CarrierType current() {
        Context context = SdkContext.getAppContext();
        if (context == null) {
            return Other;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return Other;
        }
        switch (operator) {
            case "46003":
            case "46005":
            case "46011":
                return Telecom;
            case "46001":
            case "46006":
            case "46009":
                return Unicom;
            default:
                return Other;
        }
    }

    public LoginImpl loginImpl() {
        switch (this) {
            case Telecom:
                return new app.login.telecom.LoginService();
            case Unicom:
                return new app.login.wo.WoLoginSdk();
            default:
                return null;
        }
    }

    @DrawableRes
    public int defaultAppLogo() {
        return defaultAppLogo;
    }

    @StringRes
    public int displayName() {
        return displayName;
    }

    @StringRes
    public int privacyProtocol() {
        return privacyProtocol;
    }
}
