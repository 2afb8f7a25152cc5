/*
 * Collects the UI settings for a login: the logo, the app name, the layouts of the login page, the
 * privacy dialog and the privacy content page, the activity animations, extra clickable views and
 * the privacy text spans, plus the inherited extra arguments. The constructor fills in a default
 * app name and the three layouts, while the logo and the four animations stay 0 until set. Each
 * setter returns this so calls can be chained before the model is passed to
 * LoginNonPassword.login.
 */
package cn.m4399.login.union.api;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.AnimRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import cn.m4399.login.union.R;

import app.login.core.Logger;
import app.login.core.SdkContext;

import java.util.Map;

/**
 * Model to configure the UI. You should config this model for the login ui or
 * the pre-login privacy dialog while you are calling
 * {@link LoginNonPassword#login(Activity, OnLoginFinishedListener, AccountNegotiation, LoginUiModel)}.
 * <p/>
 */
public class LoginUiModel extends LoginModel {

    @DrawableRes
    public int appLogo;
    public int appNameRes;
    /**
     * When non-empty, this text wins over appNameRes where the default privacy text is built.
     */
    public String appNameText;
    @LayoutRes
    public int privacyConfirmDialogLayout;
    @LayoutRes
    public int privacyContentActivityLayout;
    @LayoutRes
    public int loginActivityLayout;
    public int startEnterAnimation;
    public int startExitAnimation;
    public int finishEnterAnimation;
    public int finishExitAnimation;

    /**
     * The spannable string of privacy tips.
     */
    public PrivacySpannableHolder privacySpanHolder;

    /**
     * Pairs a view id in the login layout with the click listener for that view.
     */
    public static final class ExtendViewHolder {
        public final int view;
        public final View.OnClickListener listener;

        public ExtendViewHolder(@IdRes int view, View.OnClickListener listener) {
            this.view = view;
            this.listener = listener;
        }
    }

    public ExtendViewHolder[] extendViewHolders;

    public LoginUiModel() {
        // Default app name
        appNameRes = R.string.ct_account_default_app_name;

        // Layout defines for activities,dialogs,etc.
        loginActivityLayout = R.layout.ct_account_auth_activity;
        privacyConfirmDialogLayout = R.layout.ct_account_privacy_dialog;
        privacyContentActivityLayout = R.layout.ct_account_privacy_webview_activity;
    }

    public int appLogo() {
        return appLogo;
    }

    public LoginUiModel appLogo(int res) {
        appLogo = res;
        return this;
    }

    public int appNameRes() {
        return appNameRes;
    }

    public LoginUiModel appName(@StringRes int res) {
        appNameRes = res;
        return this;
    }

    public String appNameText() {
        return appNameText;
    }

    public LoginUiModel appName(String appName) {
        this.appNameText = appName;
        return this;
    }

    public int loginActivityLayout() {
        return loginActivityLayout;
    }

    public LoginUiModel loginActivityLayout(@LayoutRes int layoutRes) {
        this.loginActivityLayout = layoutRes;
        return this;
    }

    public int privacyConfirmDialogLayout() {
        return privacyConfirmDialogLayout;
    }

    public LoginUiModel privacyConfirmDialogLayout(@LayoutRes int res) {
        this.privacyConfirmDialogLayout = res;
        return this;
    }

    public int privacyContentActivityLayout() {
        return privacyContentActivityLayout;
    }

    public LoginUiModel privacyContentActivityLayout(@LayoutRes int res) {
        privacyContentActivityLayout = res;
        return this;
    }

    /**
     * The extended views shown in login page. Only 3 extended views are
     * supported, a warning is logged when more are given.
     *
     * @param holders extended views
     */
    public LoginUiModel extendView(ExtendViewHolder... holders) {
        // More than three holders only logs a warning, and the full array, excess included, is
        // still stored below. A null array is stored as well and makes noExtendView() return true.
        if (holders != null && holders.length > 3) {
            Logger.wtf("Only 3 extended view supported, ignore the excess");
        }
        this.extendViewHolders = holders;
        return this;
    }

    public ExtendViewHolder[] extendViewHolders() {
        return extendViewHolders;
    }

    public boolean noExtendView() {
        // True for both a null array and an empty one, so callers need only this one check.
        return extendViewHolders == null || extendViewHolders.length <= 0;
    }

    public LoginUiModel privacySpans(PrivacySpannableHolder spanHolder) {
        this.privacySpanHolder = spanHolder;
        return this;
    }

    public PrivacySpannableHolder privacySpannableHolder() {
        // The default holder is built on the first call and kept in the field, so changing the app
        // name afterwards does not alter it. A holder set through privacySpans is returned as is.
        if (privacySpanHolder == null) {
            // An empty or null appNameText falls back to the string resource, so appName("") still
            // shows the default app name.
            String appName = TextUtils.isEmpty(appNameText) ? SdkContext.getString(appNameRes)
                    : appNameText;
            // The default format fills two placeholders in this order: the carrier privacy link,
            // whose name and url come from the current carrier, then the app name. A color of 0
            // means no color resource is looked up.
            privacySpanHolder = new PrivacySpannableHolder(
                            R.string.ct_account_fmt_link_privacy_activity,
                            new PrivacySpannableHolder.OperatorPrivacy(0),
                            new PrivacySpannableHolder.Content(appName, 0));
        }
        return privacySpanHolder;
    }

    public int startEnterAnimation() {
        return startEnterAnimation;
    }

    public int startExitAnimation() {
        return startExitAnimation;
    }

    public LoginUiModel startActivityAnimation(@AnimRes int enterAnim, @AnimRes int exitAnim) {
        this.startEnterAnimation = enterAnim;
        this.startExitAnimation = exitAnim;
        return this;
    }

    public int finishEnterAnimation() {
        return finishEnterAnimation;
    }

    public int finishExitAnimation() {
        return finishExitAnimation;
    }

    public LoginUiModel finishActivityAnimation(@AnimRes int enterAnim, @AnimRes int exitAnim) {
        this.finishEnterAnimation = enterAnim;
        this.finishExitAnimation = exitAnim;
        return this;
    }

    /**
     * Overridden only to return LoginUiModel, so a chain can mix extra arguments with the UI
     * setters.
     */
    @Override
    public LoginUiModel extraArg(String key, String value) {
        super.extraArg(key, value);
        return this;
    }

    @Override
    public LoginUiModel extraArg(Map<String, String> extraArg) {
        super.extraArg(extraArg);
        return this;
    }
}
