/*
 * Wraps one NetworkInfo snapshot and derives from it whether the device is connected, over Wi-Fi
 * or otherwise, and which cellular generation is in use. getNetworkType is the core: the
 * connection checks and getGenerationName all call it, and it defers to classifySubtype for mobile
 * networks. When a mobile subtype reads as unknown, it asks TelephonyManager and writes a positive
 * answer back into the NetworkInfo by reflection, so later calls on the same object skip that
 * lookup. The wrapped info is a public field that setNetworkInfo can swap, and a null value makes
 * every query report unknown or disconnected.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.util.AppContext;
import app.util.ReflectUtils;
import common.log.AppLogger;

/**
 * 网络状态
 */

public class NetworkState {
    /**
     * The constant NETWORK_UNKNOWN.
     */
    private static final int NETWORK_UNKNOWN = 0;
    /**
     * The constant NETWORK_2G.
     */
    private static final int NETWORK_2G = 1;
    /**
     * The constant NETWORK_3G.
     */
    private static final int NETWORK_3G = 2;
    /**
     * The constant NETWORK_4G.
     */
    private static final int NETWORK_4G = 3;
    /**
     * The constant NETWORK_5G.
     */
    private static final int NETWORK_5G = 4;
    /**
     * The constant NETWORK_WIFI.
     */
    static final int NETWORK_WIFI = 999;

    /**
     * The Network info.
     */
    public NetworkInfo networkInfo;

    /**
     * Instantiates a new Network state.
     *
     * @param networkInfo the network info
     */
    public NetworkState(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * Is wifi connected boolean.
     *
     * @return the boolean
     */
    public boolean isWifiConnected() {
        // Requires both the Wi-Fi type and a connected-or-connecting state, so a known Wi-Fi
        // network that is disconnected returns false.
        return networkInfo != null && getNetworkType() == NETWORK_WIFI
                && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Is mobile connected boolean.
     *
     * @return the boolean
     */
    public boolean isMobileConnected() {
        // Any non-Wi-Fi network counts as mobile here, so an active network of another type, which
        // getNetworkType reports as unknown, still returns true when connected.
        return getNetworkType() != NETWORK_WIFI && networkInfo != null
                && networkInfo.isConnectedOrConnecting();
    }

    /**
     * 获取当前网络类型
     * @return 网络类型
     */
    public int getNetworkType() {
        // Only Wi-Fi and mobile types are classified; any other type, or a null info, falls
        // through to NETWORK_UNKNOWN.
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int type = networkInfo.getSubtype();
                // An unknown subtype triggers a direct TelephonyManager query; a failure there is
                // logged and leaves the type unknown, so the method still returns normally.
                if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    try {
                        Object obj = AppContext.getApplication().getSystemService(
                                Context.TELEPHONY_SERVICE);
                        TelephonyManager manager = (TelephonyManager) obj;
                        if (manager != null) {
                            type = manager.getNetworkType();
                        }
                        if (type > 0) {
                            // Writing the resolved subtype into the hidden field caches it on this
                            // NetworkInfo, so the next call reads a known subtype and skips the
                            // query.
                            ReflectUtils.setFieldValue(networkInfo, "mSubtype", type);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
                // For example, a subtype of LTE maps to NETWORK_4G, which getGenerationName turns
                // into "4G".
                return classifySubtype(type);
            }
        }
        return NETWORK_UNKNOWN;
    }

    /**
     * 获取网络类型的文本描述
     * @return 网络类型
     */
    public String getGenerationName() {
        // Each call recomputes the type, which may repeat the telephony lookup; any code outside
        // the five listed ones maps to UNKNOWN.
        switch (getNetworkType()) {
            case NETWORK_2G:
                return "2G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_4G:
                return "4G";
            case NETWORK_5G:
                return "5G";
            case NETWORK_WIFI:
                return "WIFI";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Is connected boolean.
     *
     * @return the boolean
     */
    public boolean isConnected() {
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * 根据网络子类型进行分类
     *
     * @param type the type
     * @return the int
     */
    public static int classifySubtype(int type) {
        // Maps a TelephonyManager subtype to a generation code from NETWORK_UNKNOWN to NETWORK_5G;
        // it never returns NETWORK_WIFI.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                // NR yields 5G and UNKNOWN yields 0 here; a subtype absent from every case, such
                // as IWLAN, ends at the NETWORK_4G return below.
                if (type == TelephonyManager.NETWORK_TYPE_NR) {
                    return NETWORK_5G;
                }
                if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    return NETWORK_UNKNOWN;
                }
                // 其余未列出的子类型按 4G 处理
                return NETWORK_4G;
        }
    }

    /**
     * Sets network info.
     *
     * @param networkInfo the network info
     */
    public void setNetworkInfo(NetworkInfo networkInfo) {
        // Replaces the snapshot in place, so every holder of this shared object sees the new info;
        // NetworkUtils refreshes it this way on each query.
        this.networkInfo = networkInfo;
    }
}
