/*
 * Gives static access to the device's active network through one shared NetworkState that each
 * query refreshes from ConnectivityManager. isConnected goes through getNetworkState, which calls
 * getActiveNetwork and either creates the shared state or swaps its info. A static list keeps
 * registered listeners without duplicates.
 */
package app.network;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.AppContext;
import common.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络工具类
 */

public class NetworkUtils {
    /**
     * 网络监听器
     */
    public static List<NetworkListener> listeners = new ArrayList<>();

    static {
        new HostProbe("wwww.baidu.com", 80);
        new HostProbe("www.gameportal.example", 80);
    }

    public static NetworkState currentState;

    /**
     * 判断网络连接是否可用
     *
     * @return the boolean
     */
    public static boolean isConnected() {
        // Does a fresh lookup on each call; no active network yields null info and so false.
        return getNetworkState().isConnected();
    }

    /**
     * 获取网络状态
     *
     * @return the network state
     */
    public static NetworkState getNetworkState() {
        NetworkInfo info = getActiveNetwork();
        // The first call creates the shared state and later calls reuse it, so an earlier returned
        // reference also sees the latest info.
        if (currentState == null) {
            currentState = new NetworkState(info);
        } else {
            currentState.setNetworkInfo(info);
        }
        return currentState;
    }

    /**
     * Gets active network.
     *
     * @return the active network
     */
    @SuppressLint("MissingPermission")
    public static NetworkInfo getActiveNetwork() {
        Application application = AppContext.getApplication();
        Object systemService = application.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager manager = (ConnectivityManager) systemService;
        try {
            // Returns null when the service is absent or the query throws; NetworkState treats
            // null as disconnected.
            return manager != null ? manager.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            AppLogger.log(e);
            return null;
        }
    }

    /**
     * Add listener.
     *
     * @param listener the listener
     */
    public static void addListener(NetworkListener listener) {
        // Duplicates are found with equals through contains, so one listener is stored once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * The network listener
     */
    public interface NetworkListener {

    }
}
