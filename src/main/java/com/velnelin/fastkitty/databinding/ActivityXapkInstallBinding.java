/*
 * Turns the activity_xapk_install layout into typed view references. Both inflate overloads build
 * the view tree from the layout resource and pass its root to bind. bind looks up each required
 * child by ID. It returns a binding only once every lookup has found a view, and otherwise throws
 * with the name of the first view it could not find.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.velnelin.fastkitty.R;
import com.velnelin.fastkitty.widget.TitleBar;

public final class ActivityXapkInstallBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView ivAppIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvTips;

  /**
   * Keeps the root, icon, progress bar, title bar and tips view in the public final fields; the
   * arguments arrive in the order bind looks them up.
   */
  public ActivityXapkInstallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivAppIcon, @NonNull ProgressBar progressBar,
      @NonNull TitleBar titleBar, @NonNull TextView tvContent, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.ivAppIcon = ivAppIcon;
    this.progressBar = progressBar;
    this.titleBar = titleBar;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityXapkInstallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityXapkInstallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so parent only supplies layout params and attaching happens
    // in the next step; with attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_xapk_install, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts an already-inflated tree; rootView must be a ConstraintLayout, or the cast when
   * building the binding throws ClassCastException.
   */
  @NonNull
  public static ActivityXapkInstallBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the name of the first missing view.
    String missingId;
    missingId: {
      ShapeableImageView ivAppIcon = rootView.findViewById(R.id.iv_app_icon);
      if (ivAppIcon == null) {
        missingId = "ivAppIcon";
        break missingId;
      }

      ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
      if (progressBar == null) {
        missingId = "progressBar";
        break missingId;
      }

      TitleBar titleBar = rootView.findViewById(R.id.title_bar);
      if (titleBar == null) {
        missingId = "titleBar";
        break missingId;
      }

      TextView tvContent = rootView.findViewById(R.id.tv_content);
      if (tvContent == null) {
        missingId = "tvContent";
        break missingId;
      }

      TextView tvTips = rootView.findViewById(R.id.tv_tips);
      if (tvTips == null) {
        missingId = "tvTips";
        break missingId;
      }

      return new ActivityXapkInstallBinding((ConstraintLayout) rootView, ivAppIcon, progressBar,
          titleBar, tvContent, tvTips);
    }
    // Reached only through a break; a tree that has iv_app_icon but no progress_bar ends the
    // message with progressBar.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
