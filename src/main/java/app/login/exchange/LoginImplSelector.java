/*
 * Keeps the current LoginImpl and chooses it again from CarrierType.current() on each init. An
 * unsupported carrier clears the current impl and reports -10008. A carrier matching the current
 * impl reuses it without reconfiguring it. A different carrier gets a fresh impl, configured
 * through loginWithConfig and kept only if that reports code 0. Results reach the caller through
 * ImplResultCallback, possibly asynchronously.
 */
package app.login.exchange;

import app.login.core.Logger;
import app.login.core.SdkContext;

import cn.m4399.login.union.R;
import cn.m4399.login.union.api.OnResultListener;

/**
 * 根据运营商信息选择相应的登录方式（电信、联通，其他运营商不支持）
 */
class LoginImplSelector {
    /**
     * Assigned before configuration finishes, so currentImpl() can return an impl whose
     * loginWithConfig has not yet reported back.
     */
    private LoginImpl impl;

    LoginImpl currentImpl() {
        return impl;
    }

    void init(ClientConfig config, final ImplResultCallback callback) {
        CarrierType type = CarrierType.current();
        Logger.wtfIfDebug("****** x.0 Init LoginImpl, %s ----> %s", impl == null ? CarrierType.Other : impl.implName(), type.name());
        if (type == CarrierType.Other) {
            impl = null;
            callback.onImplResult(-10008L, SdkContext.getString(R.string.m4399_login_error_over_limit), null);
        } else {
            LoginImpl login = type.loginImpl();
            // Reuse is decided by implName alone; the config passed to this call is not applied to
            // a reused impl.
            if (impl != null && impl.implName().equals(login.implName())) {
                Logger.infoIfEnabled("****** x.1 Use current LoginImpl ");
                callback.onImplResult(0L, "", impl);
            } else {
                impl = login;
                impl.loginWithConfig(config, new OnResultListener() {
                    @Override
                    public void onResult(long code, String message) {
                        Logger.wtfIfDebug("****** x.1 Init LoginImpl: %s, %s", code, message);
                        Logger.infoIfEnabled("====== x.1 Init LoginImpl: %s, %s", code, message);
                        if (code == 0L) {
                            callback.onImplResult(code, message, impl);
                        } else {
                            // A carrier that failed to configure is tried afresh on the next call.
                            impl = null;
                            callback.onImplResult(code, message, null);
                        }
                    }
                });
            }
        }
    }

    interface ImplResultCallback {
        void onImplResult(long code, String message, LoginImpl impl);
    }
}
