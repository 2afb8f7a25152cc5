package com.velnelin.fastkitty;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.alibaba.android.arouter.launcher.ARouter;

import app.netutil.SdkInitializer;
import de.blinkt.openvpn.core.ICSOpenVPNApplication;

/**
 * The application. Its context is kept statically for the stores and helpers that read it, it
 * owns the view models shared by the whole app, and it starts the router and the SDKs.
 */
public class VPNApplication extends ICSOpenVPNApplication implements ViewModelStoreOwner {

    public static Context context;

    public static VPNApplication instance;

    private final ViewModelStore viewModelStore = new ViewModelStore();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ARouter.init(this);
        SdkInitializer.INSTANCE.initAll();
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }
}
