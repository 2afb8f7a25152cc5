/*
 * Turns the dialog_privacy_protocol layout into typed references to four text views: agree,
 * disagree, the protocol text and the title. inflate creates the tree from the layout resource and
 * delegates to bind. bind looks up the four IDs in order and builds the binding only after all of
 * them are found, so callers can use every field without a null check.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

public final class DialogPrivacyProtocolBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvAgree;

  @NonNull
  public final TextView tvDisagree;

  @NonNull
  public final TextView tvProtocol;

  @NonNull
  public final TextView tvTitle;

  /**
   * Each argument goes into the matching public final field, and all of them have been checked for
   * null by bind.
   */
  public DialogPrivacyProtocolBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvAgree, @NonNull TextView tvDisagree, @NonNull TextView tvProtocol,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvAgree = tvAgree;
    this.tvDisagree = tvDisagree;
    this.tvProtocol = tvProtocol;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Gives an unattached root whose layout params come from no parent.
   */
  @NonNull
  public static DialogPrivacyProtocolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The explicit addView step means a null parent is only valid with attachToParent false.
    View root = inflater.inflate(R.layout.dialog_privacy_protocol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView is cast to ConstraintLayout at the end, so binding another root type throws.
   */
  @NonNull
  public static DialogPrivacyProtocolBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the name of the first missing view.
    String missingId;
    missingId: {
      TextView tvAgree = rootView.findViewById(R.id.tv_agree);
      if (tvAgree == null) {
        missingId = "tvAgree";
        break missingId;
      }

      TextView tvDisagree = rootView.findViewById(R.id.tv_disagree);
      if (tvDisagree == null) {
        missingId = "tvDisagree";
        break missingId;
      }

      TextView tvProtocol = rootView.findViewById(R.id.tv_protocol);
      if (tvProtocol == null) {
        missingId = "tvProtocol";
        break missingId;
      }

      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        missingId = "tvTitle";
        break missingId;
      }

      return new DialogPrivacyProtocolBinding((ConstraintLayout) rootView, tvAgree, tvDisagree,
          tvProtocol, tvTitle);
    }
    // Example: with tv_agree and tv_disagree present but no tv_protocol, the message ends with
    // tvProtocol and tv_title is not searched.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
