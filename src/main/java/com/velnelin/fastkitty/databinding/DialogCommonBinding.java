/*
 * Turns the dialog_common layout into typed view references. It exposes the cancel and confirm
 * buttons, an inner ConstraintLayout container, the content text and a divider. The root is a
 * FrameLayout, not a ConstraintLayout. inflate creates the tree and delegates to bind. bind checks
 * six IDs in order and fails on the first one that is absent, so every field of a returned binding
 * is non-null.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

public final class DialogCommonBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final ConstraintLayout containerView;

  @NonNull
  public final TextView contentView;

  @NonNull
  public final View divider;

  /**
   * Fills the public fields from views that bind has already checked for null; dividerLine is the
   * last lookup in bind.
   */
  public DialogCommonBinding(@NonNull FrameLayout rootView, @NonNull Button cancelBtn,
      @NonNull Button confirmBtn, @NonNull ConstraintLayout containerView,
      @NonNull TextView contentView, @NonNull View divider, @NonNull View dividerLine) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.containerView = containerView;
    this.contentView = contentView;
    this.divider = divider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a standalone root that the caller can add to a dialog itself.
   */
  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflating, so a null parent is allowed only when it
    // is false.
    View root = inflater.inflate(R.layout.dialog_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a FrameLayout root; passing the inner container_view instead fails the cast or the
   * lookups.
   */
  @NonNull
  public static DialogCommonBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the name of the first missing view.
    String missingId;
    missingId: {
      Button cancelBtn = rootView.findViewById(R.id.cancel_btn);
      if (cancelBtn == null) {
        missingId = "cancelBtn";
        break missingId;
      }

      Button confirmBtn = rootView.findViewById(R.id.confirm_btn);
      if (confirmBtn == null) {
        missingId = "confirmBtn";
        break missingId;
      }

      ConstraintLayout containerView = rootView.findViewById(R.id.container_view);
      if (containerView == null) {
        missingId = "containerView";
        break missingId;
      }

      TextView contentView = rootView.findViewById(R.id.content_view);
      if (contentView == null) {
        missingId = "contentView";
        break missingId;
      }

      View divider = rootView.findViewById(R.id.divider);
      if (divider == null) {
        missingId = "divider";
        break missingId;
      }

      View dividerLine = rootView.findViewById(R.id.divider_line);
      if (dividerLine == null) {
        missingId = "dividerLine";
        break missingId;
      }

      return new DialogCommonBinding((FrameLayout) rootView, cancelBtn, confirmBtn, containerView,
          contentView, divider, dividerLine);
    }
    // Example: with cancel_btn and confirm_btn present but no container_view, the block exits at
    // the third check and the exception ends with containerView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
