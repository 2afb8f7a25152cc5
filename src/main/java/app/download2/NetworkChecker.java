package app.download2;

import android.text.TextUtils;

import app.network.NetworkUtils;
import app.download.DownloadTask;
import common.log.AppLogger;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class NetworkChecker
{
    // The probe's host and port; the system properties fastkitty.probe.host/port point it at this machine in runs and tests.
    public static String probeHost = System.getProperty("fastkitty.probe.host", "www.baidu.com");
    public static int probePort = Integer.getInteger("fastkitty.probe.port", 80);

    //检测网络情况
    public static NetworkState checkNetwork(DownloadTask task)
    {
        if (null == task)//没有 任何情况都认为是没网
        {
            return NetworkState.NoNet;
        }

        app.network.NetworkState ns = NetworkUtils.getNetworkState();
        if (!ns.isConnected())
        {
            return NetworkState.UnAvalible;
        }

        // Only reached when the system reports a network; a real connection decides.
        return pingHost(probeHost);
    }

    /**
     * This is a blocking TCP connect to probePort (80 by default), not ICMP, so call it off Android's main thread.
     */
    public static NetworkState pingHost(String host)
    {
        NetworkState result = NetworkState.NoNet;

        if (TextUtils.isEmpty(host))
        {
            // An empty host throws too, not only null.
            throw new NullPointerException("host can't null");
        }

        Socket socket = null;
        try
        {
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host, probePort);
            socket.connect(socketAddress, 4000); // 4s，这里写死了，不写到配置里面
            result = NetworkState.HasNet;
        }
        catch (Exception e)
        {
            // Any failure, such as a 4000 ms timeout or an unresolved host, leaves NoNet.
            AppLogger.logError(e);
        }
        finally
        {
            if (null != socket)
            {
                try
                {
                    socket.close();
                }
                catch (Exception e)
                {
                    AppLogger.logError(e);
                }
            }
        }

        return result;
    }
}
