/*
 * Supplies the ClientConfig, preferring a cached copy and fetching from the server otherwise.
 * loadConfig, used at SDK init, checks the copy persisted in private shared preferences, while
 * loadCurrentConfig, used for login, checks the in-memory field. Both fall back to fetchConfig,
 * which sends an ApiRequest to the URL from buildConfigUrl. On a valid success, fetchConfig stores
 * the result both in memory and in preferences. Persistence uses Java serialization encoded as
 * URL-safe Base64.
 */
package app.login.exchange;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import app.login.core.Logger;
import app.login.core.Result;
import app.login.core.ResultCallback;
import app.login.core.SdkContext;
import app.login.core.request.ApiRequest;

import cn.m4399.login.union.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 支持存取 ClientConfig 配置：
 * <pre>
 * 初始化 SDK，{@link #loadConfig(ResultCallback)}
 *  ---> onResult({@link ClientConfig})
 * 一键登录：{@link #loadCurrentConfig(ResultCallback)}
 *  ---> onResult({@link ClientConfig})
 * 流程：
 *  - 1. 初始化 SDK：读取配置：本地有，直接返回；本地没有，拉取一个新的；
 *    - 持久化
 *  - 2. 一键登录：使用当前的配置，当前没有则拉取一个新的
 * </pre>
 */
class ClientConfigStore {
    /**
     * Set only by a successful, valid fetch. loadConfig does not copy the persisted config here,
     * so a loadCurrentConfig that follows a cache hit at init still fetches.
     */
    private ClientConfig config;
    private String configUrl;

    void loadConfig(ResultCallback<ClientConfig> callback) {
        ClientConfig config = readPersistedConfig();
        // When nothing is stored or reading fails, an empty ClientConfig comes back; its valid()
        // is false, so a fetch follows.
        if (config.valid()) {
            Logger.wtfIfDebug("1.1.2 ****** Use cached client config: %s", config);
            Logger.wtfObject("1.1.2 ====== Use cached client config");
            // Code 0 with success true wraps the cached config in the same Result shape that a
            // fetch produces.
            callback.onResult(new Result<>(0L, true, "", config));
        } else {
            fetchConfig(callback);
        }
    }

    private void fetchConfig(final ResultCallback<ClientConfig> callback) {
        new ApiRequest<>(buildConfigUrl(), ClientConfig.class, new ResultCallback<ClientConfig>() {
            @Override
            public void onResult(Result<ClientConfig> result) {
                Logger.wtfIfDebug("****** 1.1.1 Init config callback: %s", result);
                Logger.infoIfEnabled("====== 1.1.1 Init config callback: %s", result.isSuccess());
                if (result.isSuccess()) {
                    ClientConfig clientConfig = result.getData();
                    // A response that passed isSuccess can still lack one carrier's values. That
                    // case is reported as code 180, and nothing is cached.
                    if (!clientConfig.valid()) {
                        callback.onResult(new Result<>(180L, false, R.string.m4399_login_error_config_miss));
                        return;
                    }

                    // 写入内存
                    config = clientConfig;
                    // 持久化
                    persistConfig(config);
                }
                // Failed requests are passed through unchanged, so the caller sees the request's
                // own code and message.
                callback.onResult(result);
            }
        }).send();
    }

    private static SharedPreferences prefs() {
        // Dots become underscores, giving the preferences file the name cn_m4399_login_union.
        String name = "cn.m4399.login.union".replaceAll("\\.", "_");
        return SdkContext.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Errors are swallowed, so a failed write only means the next loadConfig fetches again;
     * apply() writes asynchronously.
     */
    private static void persistConfig(ClientConfig config) {
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytesOut);
            out.writeObject(config);
            out.close();
            // The flags NO_WRAP | URL_SAFE must match those used in readPersistedConfig, or
            // decoding breaks.
            String encoded = new String(Base64.encode(bytesOut.toByteArray(), Base64.NO_WRAP | Base64.URL_SAFE));
            prefs().edit().putString("persist_client_config", encoded).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static ClientConfig readPersistedConfig() {
        ClientConfig fallback = new ClientConfig();
        try {
            String encoded = prefs().getString("persist_client_config", "");
            if (TextUtils.isEmpty(encoded)) {
                return fallback;
            }
            byte[] bytes = Base64.decode(encoded.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
            ObjectInputStream in = new ObjectInputStream(bytesIn);
            bytesIn.close();
            in.close();
            return (ClientConfig) in.readObject();
        } catch (Throwable e) {
            e.printStackTrace();
            // Any decoding, stream or class error ends here with the empty fallback.
            return fallback;
        }
    }

    private String buildConfigUrl() {
        // The URL is built once, so later changes to the client id or to the resolved host are not
        // picked up for this store's lifetime.
        if (configUrl == null) {
            String clientId = LoginManager.instance().clientId();
            String pkg = ApiEnvResolver.currentPackageName();
            // The sign is a hex digest of the client id immediately followed by the package name;
            // for example, "abc" and "x.y" are hashed as "abcx.y".
            configUrl = ApiEnvResolver.resolveApiHost() + "/user/sdk/android/v1.0/oneKey-config.html"
                    + "?clientId=" + clientId
                    + "&packageName=" + pkg
                    + "&sign=" + ApiEnvResolver.digestOfStrings(clientId, pkg);
        }
        return configUrl;
    }

    void loadCurrentConfig(ResultCallback<ClientConfig> callback) {
        // Only the in-memory copy counts here; the persisted copy is not consulted.
        if (config != null && config.valid()) {
            Logger.wtfIfDebug("****** 1.1.3 Use current client config: %s", config);
            Logger.wtfObject("====== 1.1.3 Use current client config");
            callback.onResult(new Result<>(0L, true, "", config));
        } else {
            fetchConfig(callback);
        }
    }
}
