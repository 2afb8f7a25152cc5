/*
 * Asks a remote HTTPS endpoint for plugin download info and stores the outcome in public fields:
 * `downloadUrl` and `versionCode` on success, `errorMessage` on failure. `requestPluginInfo` reads
 * the stored plugin version and file path from preferences and hashes that file if a path exists.
 * It then sends both as query parameters on a GET request. `isAvailable` decides whether the
 * request also carries an editor-mode header. The network call is synchronous, so callers read the
 * fields only after `requestPluginInfo` returns, and it blocks the calling thread meanwhile.
 */
package f.f.plugin;

import android.text.TextUtils;

import app.download.DownloadKeys;
import app.download.grayscale.GrayConfig;
import app.download.grayscale.GrayscaleTest;
import app.download.log.DownloadLogger;
import app.download.util.DownloadUtils;
import app.download2.HttpClientHolder;
import app.prefs.ConfigKey;
import app.prefs.PrefsFacade;
import app.service.ServiceRegistry;
import app.util.JsonUtils;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PluginInfoFetcher {

    /**
     * Used as the lookup key into the grayscale config map in `isAvailable`.
     */
    public String pluginKey = "";
    /**
     * 错误消息
     */
    public String errorMessage;
    /**
     * 插件下载地址
     */
    public String downloadUrl;
    /**
     * 插件版本号
     */
    public int versionCode;

    /**
     * @param key 应用的插件key
     */
    public PluginInfoFetcher(String key) {
        pluginKey = key;
    }

    /**
     * 检查是否是预览模式
     *
     * @return 是否是预览模式
     */
    public boolean isAvailable() {
        // 判断灰度策略
        GrayConfig config = GrayscaleTest.INSTANCE.getConfigMap().get(pluginKey);
        // A grayscale entry for this key with its preview flag set wins outright, before the
        // session mode is checked.
        if (null != config && config.getPreview()) {
            return true;
        }
        // 判断预览模式
        if (ServiceRegistry.getInstance().getSessionInfo().getMode() == 2) {
            // 是否开启预览模式
            return (Boolean) PrefsFacade.get(ConfigKey.IS_PREVIEW_MODE);
        }
        // Reached when there is no previewing grayscale entry and the session mode is anything
        // other than 2.
        return false;
    }

    /**
     * 请求获取插件信息
     */
    public void requestPluginInfo() {
        try {
            int pluginVersion = (Integer) PrefsFacade.get(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_VERSION);
            String pluginPath = (String) PrefsFacade.get(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_PATH);
            // Stays empty when no plugin path is stored, so `pluginMd5` is then sent as an empty
            // value.
            String md5 = "";
            if (!TextUtils.isEmpty(pluginPath)) {
                md5 = DownloadUtils.getFileMd5(new File(pluginPath));
            }
            HttpUrl.Builder httpUrlBuilder = new HttpUrl.Builder();
            httpUrlBuilder.scheme("https");
            httpUrlBuilder.host("mapi.gameapi.example");

            httpUrlBuilder.addPathSegment("service");
            httpUrlBuilder.addPathSegment("android");
            httpUrlBuilder.addPathSegment("v1.0");
            httpUrlBuilder.addPathSegment("app-plugin.html");

            httpUrlBuilder.addQueryParameter("versionCode", Integer.toString(0));
            httpUrlBuilder.addQueryParameter("package", "com.example.gamehub");
            httpUrlBuilder.addQueryParameter("pluginPackage", "yxh.p2pdownloader");

            httpUrlBuilder.addQueryParameter("pluginVersion", Integer.toString(pluginVersion));
            httpUrlBuilder.addQueryParameter("apkqudao", "");
            httpUrlBuilder.addQueryParameter("pluginMd5", md5);
            httpUrlBuilder.addQueryParameter("pluginMainVersionCode", "0");

            HttpUrl url = httpUrlBuilder.build();
            // 创建Request
            Request.Builder builder = new Request.Builder();
            builder.get();
            builder.url(url);
            builder.header("current-env", "com.example.gamehub/online");
            // The `dmode` header is added only when `isAvailable` returns true.
            if (isAvailable()) {
                builder.addHeader("dmode", "editor");
            }

            // `execute` runs the call on the current thread and waits for the response.
            Response response = HttpClientHolder.getClient().newCall(builder.build()).execute();
            // On a non-200 status the response is closed and the method returns, leaving
            // `downloadUrl` and `versionCode` as they were.
            if (200 != response.code()) {
                errorMessage = "Http 请求返回码并非200";
                response.close();
                return;
            }
            // `string()` reads the whole body into memory and closes it.
            String string = response.body().string();
            JSONObject json = new JSONObject(string);
            // The server signals success with 100 inside the JSON, separately from the HTTP
            // status; on any other value the full body text goes into `errorMessage`.
            if (100 != json.getInt("code")) {
                errorMessage = "Json返回码并非100, " + string;
                return;
            }
            JSONObject result = json.getJSONObject("result");
            downloadUrl = JsonUtils.getString("downurl", result);
            versionCode = JsonUtils.getInt("versioncode", result);
        } catch (Exception e) {
            DownloadLogger.logMessage("请求插件接口异常:" + e);
            errorMessage = e.getMessage();
        }
    }
}
