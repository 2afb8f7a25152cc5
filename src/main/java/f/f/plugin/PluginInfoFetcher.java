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
import app.core.service.ServiceRegistry;
import app.util.JsonUtils;

import java.io.File;

import k.b0;
import k.d0;
import k.v;

import org.json.JSONObject;

/**
 * On success, downloadUrl and versionCode are filled. On failure, errorMessage is set instead.
 * Nothing is thrown to the caller.
 */
public class PluginInfoFetcher {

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
        GrayConfig config = GrayscaleTest.instance.getConfigMap().get(pluginKey);
        // A preview flag in the grayscale config wins. Otherwise preview needs session mode 2 and
        // the preference turned on. A null preference value would fail the Boolean unboxing.
        if (null != config && config.isPreview()) {
            return true;
        }
        // 判断预览模式
        if (ServiceRegistry.getInstance().getSessionInfo().getMode() == 2) {
            // 是否开启预览模式
            return (Boolean) PrefsFacade.get(ConfigKey.IS_PREVIEW_MODE);
        }
        return false;
    }

    /**
     * 请求获取插件信息
     */
    public void requestPluginInfo() {
        try {
            int pluginVersion = (Integer) PrefsFacade.get(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_VERSION);
            String pluginPath = (String) PrefsFacade.get(DownloadKeys.DOWNLOAD_LOAD_PLUGIN_PATH);
            String md5 = "";
            // md5 stays empty when no plugin path is stored.
            if (!TextUtils.isEmpty(pluginPath)) {
                md5 = DownloadUtils.getFileMd5(new File(pluginPath));
            }
            v.a httpUrlBuilder = new v.a();
            httpUrlBuilder.h("https");
            httpUrlBuilder.d("mapi.gameapi.example");

            httpUrlBuilder.b("service");
            httpUrlBuilder.a("android");
            httpUrlBuilder.a("v1.0");
            httpUrlBuilder.a("app-plugin.html");

            httpUrlBuilder.b("versionCode", Integer.toString(0));
            httpUrlBuilder.b("package", "com.example.gamehub");
            httpUrlBuilder.b("pluginPackage", "yxh.p2pdownloader");

            httpUrlBuilder.b("pluginVersion", Integer.toString(pluginVersion));
            httpUrlBuilder.b("apkqudao", "");
            httpUrlBuilder.b("pluginMd5", md5);
            httpUrlBuilder.b("pluginMainVersionCode", "0");

            v url = httpUrlBuilder.a();
            // 创建Request
            b0.a builder = new b0.a();
            builder.b();
            builder.a(url);
            builder.b("current-env", "com.example.gamehub/online");
            // The extra header is sent only in preview.
            if (isAvailable()) {
                builder.a("dmode", "editor");
            }

            d0 response = HttpClientHolder.getClient().a(builder.a()).execute();
            // A non-200 status stops here, before the body is read.
            if (200 != response.j()) {
                errorMessage = "Http 请求返回码并非200";
                return;
            }
            String string = response.a().l();
            JSONObject json = new JSONObject(string);
            // The service code must be 100. The raw body is kept in errorMessage for diagnosis.
            if (100 != json.getInt("code")) {
                errorMessage = "Json返回码并非100, " + string;
                return;
            }
            JSONObject result = json.getJSONObject("result");
            downloadUrl = JsonUtils.getString("downurl", result);
            versionCode = JsonUtils.getInt("versioncode", result);
        } catch (Exception e) {
            // Every failure ends here, including JSON parsing and preference casts.
            DownloadLogger.logMessage("请求插件接口异常:" + e);
            errorMessage = e.getMessage();
        }
    }
}
