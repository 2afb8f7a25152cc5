/*
 * Dialog asking the user to accept the privacy terms, built from the layout that LoginUiModel
 * names. onCreate wires the layout's cancel and confirm views and fills the privacy text from
 * PrivacySpanBuilder. Subclasses supply onConfirm, which runs before the dialog closes. The layout
 * must contain views with the ids ct_account_dialog_cancel, ct_account_dialog_confirm and
 * ct_account_dialog_privacy, since each lookup is used without a null check.
 */
package app.login.exchange;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m4399.login.union.R;
import cn.m4399.login.union.api.LoginUiModel;

public abstract class PrivacyDialog extends Dialog {
    private final int layoutId;
    private final LoginUiModel model;
    private final boolean forceConfirm;

    public PrivacyDialog(@NonNull Activity owner, LoginUiModel model, boolean force) {
        super(owner, R.style.ct_account_dialog_theme);
        this.layoutId = model.privacyConfirmDialogLayout();
        this.model = model;
        this.forceConfirm = force;
        // The owner is registered so that the span builder's getActivity can return it through
        // getOwnerActivity().
        setOwnerActivity(owner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        // cancel
        findViewById(R.id.ct_account_dialog_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        // confirm
        findViewById(R.id.ct_account_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm runs before dismiss, so a subclass acts while the dialog is still
                // showing.
                onConfirm();
                dismiss();
            }
        });

        TextView statement = findViewById(R.id.ct_account_dialog_privacy);
        // LinkMovementMethod makes the clickable spans in the text respond to taps, and the
        // transparent highlight hides the pressed colour.
        statement.setMovementMethod(LinkMovementMethod.getInstance());
        statement.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        // forceConfirm is forwarded to PrivacySpanBuilder, which decides its effect.
        statement.setText(new PrivacySpanBuilder(forceConfirm) {

            @Override
            public Activity getActivity(View widget) {
                return getOwnerActivity();
            }
        }.buildPrivacyText(model));
    }

    /**
     * Called only from the confirm button; cancel just dismisses the dialog.
     */
    protected abstract void onConfirm();
}
