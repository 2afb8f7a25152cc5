/*
 * Shows the one-tap login page for a masked phone number and reports what the user chose to a
 * callback held by the current login SDK. onCreate loads the masked number, the masked access
 * code, the UI model and the callback before inflating the layout, because the layout id itself
 * comes from the UI model. The login button, the other-login-way link and the back key all end in
 * handleResult. handleResult restores the login button, sends a Result to the callback and decides
 * whether the page closes. The privacy text, the extend views and the close animation also read
 * the shared UI model.
 */
package cn.m4399.login.union.wo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.m4399.login.union.R;
import cn.m4399.login.union.api.LoginUiModel;

import app.login.core.ResultCallback;
import app.login.core.Result;
import app.login.exchange.PrivacyDialog;
import app.login.exchange.CarrierType;
import app.login.exchange.LoginManager;
import app.login.exchange.PrivacySpanBuilder;
import app.login.wo.WoLoginSdk;

/**
 * 唤起认证授权页
 *
 */
public class WoLoginActivity extends AppCompatActivity {
    /**
     * 脱敏手机号码
     */
    public String desensitisedPhone;
    /**
     * 脱敏AccessCode
     */
    public String desensitisedAccessCode;
    /**
     * 登录回调结果
     */
    public ResultCallback<String> loginListener;

    public LoginUiModel uiModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadArguments must run first: uiModel stays null until it does, and both setContentView
        // and initViews read it.
        loadArguments();
        setContentView(uiModel.loginActivityLayout());
        initViews();
    }

    public final void loadArguments() {
        Intent intent = getIntent();
        if (null != intent) {
            this.desensitisedPhone = intent.getStringExtra("WoLoginActivity.KEY_DESENSITISED_PHONE_NO");
            this.desensitisedAccessCode = intent.getStringExtra("WoLoginActivity.KEY_DESENSITISED_ACCESS_CODE");
        }
        // A missing or empty extra falls back to a placeholder string, so the phone label is never
        // blank.
        if (TextUtils.isEmpty(this.desensitisedPhone)) {
            this.desensitisedPhone = getString(R.string.ct_account_label_desensitise_phone_no_default);
        }

        // The cast needs the active login implementation to be a WoLoginSdk; any other type throws
        // ClassCastException here.
        WoLoginSdk sdk = (WoLoginSdk) LoginManager.instance().currentImpl();
        uiModel = sdk.getLoginUiModel();
        loginListener = sdk.getLoginCallback();
    }

    public final void initViews() {
        bindClick(R.id.ct_account_nav_return, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bindClick(R.id.ct_account_other_login_way, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 80201 marks a switch to another login way; handleResult reports it to the
                // callback as a failure and always closes the page for it.
                handleResult(new Result<Void>(80201L, false, R.string.unicom_message_80201));
            }
        });
        ImageView appLogoImage = (ImageView) findViewById(R.id.ct_account_app_logo);
        // The logo is chosen in order: a non-zero logo id from the UI model wins, then a drawable
        // the layout already set is kept, and the carrier default is used only when both are
        // absent.
        if (uiModel.appLogo() != 0) {
            appLogoImage.setImageResource(uiModel.appLogo());
        } else if (appLogoImage.getDrawable() == null) {
            appLogoImage.setImageResource(CarrierType.current().defaultAppLogo());
        }
        ((TextView) findViewById(R.id.ct_account_insensitive_phone)).setText(desensitisedPhone);

        TextView brandView = (TextView) findViewById(R.id.ct_account_brand_view);
        brandView.setText(R.string.unicom_label_service_provider);
        brandView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.unicom_account_brand_logo), null, null, null);

        bindClick(R.id.ct_account_login_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login starts at once when the privacy box is ticked; otherwise a privacy dialog
                // is shown, and only its confirm starts login and ticks the box.
                final CheckBox checkBox = (CheckBox) findViewById(R.id.ct_auth_privacy_checkbox);
                if (checkBox.isChecked()) {
                    startLogin();
                } else {
                    new PrivacyDialog(WoLoginActivity.this, uiModel, true) {
                        @Override
                        public void onConfirm() {
                            startLogin();
                            checkBox.setChecked(true);
                        }
                    }.show();
                }
            }
        });

        setupPrivacyText();
        bindExtendViews(uiModel.extendViewHolders());
    }


    /**
     * 触发输入上登录逻辑
     */
    public final void startLogin() {
        // handleResult runs straight after the spinner is shown, and its reset steps hide the
        // spinner again.
        showLoading();
        handleResult(Result.SUCCESS);
    }

    /**
     * 显示loading
     */
    public final void showLoading() {
        findViewById(R.id.ct_account_login_btn).setEnabled(false);
        findViewById(R.id.ct_account_login_text).setVisibility(View.GONE);

        final ImageView loadingView = (ImageView) findViewById(R.id.ct_account_login_loading);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.ct_account_rotate_anim_iv));
    }

    /**
     * 重置UI状态
     */
    public final void handleResult(Result<Void> result) {
        // The reset mirrors showLoading step by step, so the button is usable again whatever the
        // result is.
        findViewById(R.id.ct_account_login_btn).setEnabled(true);
        findViewById(R.id.ct_account_login_text).setVisibility(View.VISIBLE);
        final ImageView loadingView = (ImageView) findViewById(R.id.ct_account_login_loading);
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);

        long resultCode = result.getCode();
        // 回调处理结果给开发者
        if (null == loginListener) {
            Toast.makeText(WoLoginActivity.this, R.string.m4399_login_error_no_login_listener, Toast.LENGTH_SHORT).show();
        } else if (0 == resultCode) {
            // Code 0 hands the masked access code to the callback as its data; any other code
            // passes on the result's message with an empty string as data.
            loginListener.onResult(new Result<String>(result.getCode(), true, "success", desensitisedAccessCode));
        } else {
            // 并将返回的错误码与错误信息统一返回
            loginListener.onResult(new Result<String>(result.getCode(), false, result.getMessage(), ""));
        }

        // 登录成功时关闭本页面
        if (0 == resultCode) {
            // Close rules: code 0, 80201 and 80200 always close the page; any other code closes it
            // only when the UI model has no extend views and the other-login-way view is missing
            // or not visible, otherwise the page stays open.
            finish();
        } else if (80201L == resultCode || 80200L == resultCode) {
            // 用户点击了切换号码登录或者返回键时, 调用本 SDK 的关闭接口
            finish();
        } else if (uiModel.noExtendView() && !hasOtherLoginWay()) {
            // 只有在没有扩展区域和其他登录方式的情况下才由SDK来管理页面
            finish();
        }
    }

    public final boolean hasOtherLoginWay() {
        View view = findViewById(R.id.ct_account_other_login_way);
        // A missing view counts as no other login way, the same as a hidden or gone one.
        return null != view && View.VISIBLE == view.getVisibility();
    }

    public final void setupPrivacyText() {
        TextView privacyText = (TextView) findViewById(R.id.ct_auth_privacy_text);
        // The anonymous builder gives this activity as the host for the link spans it builds from
        // the privacy entries in uiModel.
        CharSequence privacyTextSequence = new PrivacySpanBuilder(true) {
            @Override
            public Activity getActivity(View view) {
                return WoLoginActivity.this;
            }
        }.buildPrivacyText(uiModel);
        privacyText.setText(privacyTextSequence);
        // LinkMovementMethod lets the spans receive taps, and the transparent highlight keeps a
        // tapped link from being tinted.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    public final void bindExtendViews(LoginUiModel.ExtendViewHolder... viewHolders) {
        // A null or empty array binds nothing; null holders and ids absent from the layout are
        // skipped, so a host may list views that only some layouts contain.
        if (null == viewHolders || viewHolders.length <= 0) {
            return;
        }
        for (LoginUiModel.ExtendViewHolder holder : viewHolders) {
            if (null == holder) {
                continue;
            }
            View view = findViewById(holder.view);
            if (null != view) {
                view.setOnClickListener(holder.listener);
            }
        }
    }

    public final void bindClick(@IdRes int id, View.OnClickListener listener) {
        // The id must exist in the current layout: findViewById returns null otherwise and the
        // next line throws.
        View view = findViewById(id);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(listener);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish, so the UI model's animations replace the
        // default close animation.
        overridePendingTransition(uiModel.finishEnterAnimation(), uiModel.finishExitAnimation());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed starts closing the page; handleResult then reports code 80200 to the
        // callback.
        super.onBackPressed();
        handleResult(new Result<Void>(80200L, false, R.string.unicom_message_80200));
    }
}
