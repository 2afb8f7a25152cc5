/*
 * Turns the dialog_accelerate_help layout into typed view references. It exposes the root, the
 * ignore checkbox and the cancel and view-help texts as fields. inflate builds the tree from the
 * layout resource and always hands it to bind. bind searches seven IDs in a fixed order and stops
 * at the first one that is absent. A binding therefore exists only when all seven views are
 * present under the root.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

public final class DialogAccelerateHelpBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox ignoreCheckBox;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvViewHelp;

  /**
   * The parameter order matches the lookup order in bind: dividers, checkbox, texts, then the
   * notify switch view.
   */
  public DialogAccelerateHelpBinding(@NonNull ConstraintLayout rootView, @NonNull View hDivider,
      @NonNull CheckBox ignoreCheckBox, @NonNull TextView tvCancel, @NonNull TextView tvContent,
      @NonNull TextView tvViewHelp, @NonNull View vDivider, @NonNull View vNotifySwitch) {
    this.rootView = rootView;
    this.ignoreCheckBox = ignoreCheckBox;
    this.tvCancel = tvCancel;
    this.tvViewHelp = tvViewHelp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for an unparented, unattached root.
   */
  @NonNull
  public static DialogAccelerateHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAccelerateHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always receives the layout's own root; when
    // attachToParent is true, parent must not be null because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_accelerate_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView has to be the layout's ConstraintLayout root, since it is cast to that type when the
   * binding is built.
   */
  @NonNull
  public static DialogAccelerateHelpBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the name of the first missing view.
    String missingId;
    missingId: {
      View hDivider = rootView.findViewById(R.id.h_divider);
      if (hDivider == null) {
        missingId = "hDivider";
        break missingId;
      }

      CheckBox ignoreCheckBox = rootView.findViewById(R.id.ignore_check_box);
      if (ignoreCheckBox == null) {
        missingId = "ignoreCheckBox";
        break missingId;
      }

      TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
      if (tvCancel == null) {
        missingId = "tvCancel";
        break missingId;
      }

      TextView tvContent = rootView.findViewById(R.id.tv_content);
      if (tvContent == null) {
        missingId = "tvContent";
        break missingId;
      }

      TextView tvViewHelp = rootView.findViewById(R.id.tv_view_help);
      if (tvViewHelp == null) {
        missingId = "tvViewHelp";
        break missingId;
      }

      View vDivider = rootView.findViewById(R.id.v_divider);
      if (vDivider == null) {
        missingId = "vDivider";
        break missingId;
      }

      View vNotifySwitch = rootView.findViewById(R.id.v_notify_switch);
      if (vNotifySwitch == null) {
        missingId = "vNotifySwitch";
        break missingId;
      }

      return new DialogAccelerateHelpBinding((ConstraintLayout) rootView, hDivider, ignoreCheckBox,
          tvCancel, tvContent, tvViewHelp, vDivider, vNotifySwitch);
    }
    // Example: if h_divider and ignore_check_box exist but tv_cancel does not, the third check
    // breaks out, tv_content through v_notify_switch are never searched, and the message ends with
    // tvCancel.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
