package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.netutil.DeviceInfo;

/**
 * Device identifiers for Java callers. Ids that need a permission the app lacks come back empty.
 */
public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    public static String getMacAddress2() {
        return DeviceInfo.INSTANCE.getWifiMacAddress();
    }

    public static String getAndroidId() {
        return DeviceInfo.INSTANCE.getAndroidId();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceId() {
        return DeviceInfo.INSTANCE.getDeviceId();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Throwable e) {
            return "";
        }
    }
}
