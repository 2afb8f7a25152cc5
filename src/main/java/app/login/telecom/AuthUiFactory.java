/*
 * Builds the two UI configuration objects that the carrier auth SDK needs to show its one-tap
 * login page, taking them from a LoginUiModel. buildPageConfig maps layouts and view ids for three
 * screens: the login screen, the privacy confirmation dialog and the agreement web page, plus the
 * screen transitions. buildViewConfig inflates the login layout once so that setupLogo can read
 * the logo view's attributes, then adds the privacy text and the click listeners. buildViewConfig
 * also records in otherLoginShown whether the layout's other-login view is visible, and the caller
 * reads that flag later when the page reports a failure. The carrier is resolved lazily and cached
 * for the logo fallback.
 */
package app.login.telecom;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.inter.OnViewClickListener;
import cn.com.chinatelecom.account.sdk.inter.UiHandler;
import cn.m4399.login.union.R;
import cn.m4399.login.union.api.LoginUiModel;

import app.login.core.ActivityUtils;
import app.login.exchange.CarrierType;
import app.login.exchange.PrivacyDialog;
import app.login.exchange.PrivacySpanBuilder;

import java.util.ArrayList;
import java.util.List;

public class AuthUiFactory {
    /**
     * Used by buildViewConfig to inflate the login layout, whose views are only read here and
     * never attached.
     */
    public final LayoutInflater inflater;
    /**
     * Cached by getCarrier and null until the first time it is needed.
     */
    public CarrierType carrier;
    /**
     * Only ever set to true in this class, so it describes the one layout read by buildViewConfig;
     * LoginService creates a new factory for each auth page.
     */
    public boolean otherLoginShown;

    public AuthUiFactory(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public AuthPageConfig buildPageConfig(LoginUiModel model) {
        // The view id arguments are positional: the builder gives each id its role by its place in
        // the list, so reordering them would bind the return button, phone number, login button,
        // checkbox and so on to the wrong views.
        AuthPageConfig.Builder pageCfgBuilder = new AuthPageConfig.Builder()
                // 登录页面
                .setAuthActivityLayoutId(model.loginActivityLayout())
                .setAuthActivityViewIds(
                        R.id.ct_account_nav_return, R.id.ct_account_insensitive_phone,
                        R.id.ct_account_brand_view, R.id.ct_account_login_btn, R.id.ct_account_login_loading,
                        R.id.ct_account_login_text,  // 登录按钮的文案
                        R.id.ct_account_other_login_way,
                        R.id.ct_auth_privacy_checkbox, R.id.ct_auth_privacy_text)
                // 确认弹框
                .setPrivacyDialogLayoutId(model.privacyConfirmDialogLayout())
                .setPrivacyDialogViewIds(R.id.ct_account_dialog_privacy,
                        R.id.ct_account_dialog_cancel, R.id.ct_account_dialog_confirm)
                // 协议内容页面
                .setWebviewActivityLayoutId(model.privacyContentActivityLayout())
                .setWebviewActivityViewIds(R.id.ct_account_webview_return, R.id.ct_account_progressbar_gradient,
                        R.id.ct_account_webview);

        pageCfgBuilder.setStartActivityTransition(model.startEnterAnimation(), model.startExitAnimation())
                .setFinishActivityTransition(model.finishEnterAnimation(), model.finishExitAnimation());
        return pageCfgBuilder.build();
    }

    public AuthViewConfig buildViewConfig(LoginUiModel model) {
        // 加载登录布局，用于读取其中视图的属性
        ViewGroup loginContainer = (ViewGroup) inflater.inflate(model.loginActivityLayout(), null);

        AuthViewConfig.Builder viewCfgBuilder = new AuthViewConfig.Builder();
        // Must receive the container inflated above, since the logo size and drawable are read
        // from it.
        setupLogo(viewCfgBuilder, model, loginContainer);
        setupPrivacyText(viewCfgBuilder, model);
        setupClickListeners(viewCfgBuilder, model);

        // If the layout has no such view, otherLoginShown stays false, and a failed login with no
        // extend views then closes the auth page.
        View otherLoginView = loginContainer.findViewById(R.id.ct_account_other_login_way);
        if (otherLoginView != null && otherLoginView.getVisibility() == View.VISIBLE) {
            otherLoginShown = true;
        }
        return viewCfgBuilder.build();
    }

    public final void setupPrivacyText(AuthViewConfig.Builder viewCfgBuilder, LoginUiModel model) {
        // The anonymous subclass supplies the Activity that the span builder needs, taken from the
        // clicked view's context; a context that is not itself an Activity yields null.
        SpannableStringBuilder spanText = new PrivacySpanBuilder(false) {
            @Override
            public Activity getActivity(View view) {
                Context context = view.getContext();
                return context instanceof Activity ? (Activity) context : null;
            }
        }.buildPrivacyText(model);

        // 隐私协议文字
        viewCfgBuilder.setPrivacyTextView(R.id.ct_auth_privacy_text, spanText);

        // 隐私协议 WebView 页面的导航栏与标题
        viewCfgBuilder.setPrivacyWebviewActivity(R.id.ct_account_webview_nav_layout, R.id.ct_account_webview_title);
    }

    public final void setupLogo(AuthViewConfig.Builder viewCfgBuilder, LoginUiModel model,
                                ViewGroup loginContainer) {
        // Precondition: the login layout must contain an ImageView with this id, otherwise the
        // lookup gives null and getLayoutParams throws.
        ImageView ctLogoView = (ImageView) loginContainer.findViewById(R.id.ct_account_app_logo);
        ViewGroup.LayoutParams params = ctLogoView.getLayoutParams();
        // 优先使用外部设置的 logo；布局中未设置图片时使用默认 logo
        if (model.appLogo() != 0) {
            viewCfgBuilder.setLogoView(R.id.ct_account_app_logo, model.appLogo(),
                    params.width, params.height, false, 0);
        } else if (ctLogoView.getDrawable() == null) {
            viewCfgBuilder.setLogoView(R.id.ct_account_app_logo, getCarrier().defaultAppLogo(),
                    params.width, params.height, false, 0);
        }
    }

    public final CarrierType getCarrier() {
        // Resolved only on first use; later calls return the cached value even if
        // CarrierType.current() would now give a different one.
        if (carrier == null) {
            carrier = CarrierType.current();
        }
        return carrier;
    }

    public final void setupClickListeners(AuthViewConfig.Builder viewCfgBuilder, final LoginUiModel model) {
        final LoginUiModel.ExtendViewHolder[] extendHolders = model.extendViewHolders();

        // 登录按钮与最多 3 个扩展视图绑定点击事件
        final List<Integer> viewIdsNeedBind = new ArrayList<>();
        viewIdsNeedBind.add(R.id.ct_account_login_btn);
        if (extendHolders != null) {
            // Worked example: holders [A, null, B, C] bind the login button, A and B; the null at
            // index 1 is skipped and C at index 3 is dropped by the limit of three.
            for (int i = 0; i < 3 && i < extendHolders.length; i++) {
                LoginUiModel.ExtendViewHolder holder = extendHolders[i];
                if (holder != null) {
                    viewIdsNeedBind.add(holder.view);
                }
            }
        }
        viewCfgBuilder.setViewClickListener(viewIdsNeedBind, new OnViewClickListener() {
            @Override
            public void onClick(View view, final UiHandler handler) {
                int viewId = view.getId();
                if (viewId == R.id.ct_account_login_btn) {
                    // The checkbox is read through the SDK handler, so it comes from the page
                    // actually on screen, not from the inflated container.
                    final CheckBox checkBox = (CheckBox) handler.findViewById(R.id.ct_auth_privacy_checkbox);
                    if (checkBox.isChecked()) {
                        // 已经勾选过隐私协议，可以执行登录操作
                        handler.continueExecution();
                    } else {
                        // 动态弹出隐私协议确认弹框
                        Activity context = (Activity) view.getContext();
                        // If the activity is no longer alive, the click does nothing: no dialog is
                        // shown and continueExecution is not called.
                        if (ActivityUtils.isActivityAlive(context)) {
                            new PrivacyDialog(context, model, false) {
                                @Override
                                public void onConfirm() {
                                    // Ticking the box after continuing means a later click on the
                                    // login button passes straight through without the dialog.
                                    handler.continueExecution();
                                    checkBox.setChecked(true);
                                }
                            }.show();
                        }
                    }
                } else if (extendHolders != null) {
                    // Scans the whole array, not only the first three entries, but only bound ids
                    // can reach this point; with duplicate ids, the first matching holder handles
                    // the click.
                    for (LoginUiModel.ExtendViewHolder each : extendHolders) {
                        if (each != null && viewId == each.view) {
                            each.listener.onClick(view);
                            break;
                        }
                    }
                }
            }
        });
    }
}
