/*
 * Turns the dialog_download_tips layout into typed view references: a logo image, cancel and
 * download texts, and name, version, size and description texts. inflate creates the tree from the
 * layout resource and always finishes in bind. bind searches ten IDs in a fixed order, two
 * dividers among them, and creates the binding only when every one of them is found. If any is
 * absent it throws, naming the first missing one.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.velnelin.fastkitty.R;

public final class DialogDownloadTipsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView ivLogo;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvDownload;

  @NonNull
  public final TextView tvGameName;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvVersion;

  /**
   * Arguments follow bind's lookup order, from hDivider through vDivider; the logo, the two action
   * texts and the four info texts are kept in fields for callers.
   */
  public DialogDownloadTipsBinding(@NonNull ConstraintLayout rootView, @NonNull View hDivider,
      @NonNull ShapeableImageView ivLogo, @NonNull TextView tvCancel, @NonNull TextView tvDesc,
      @NonNull TextView tvDownload, @NonNull TextView tvGameName, @NonNull TextView tvSize,
      @NonNull TextView tvTips, @NonNull TextView tvVersion, @NonNull View vDivider) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
    this.tvCancel = tvCancel;
    this.tvDesc = tvDesc;
    this.tvDownload = tvDownload;
    this.tvGameName = tvGameName;
    this.tvSize = tvSize;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Produces a root with no parent, which suits content set into a dialog window later.
   */
  @NonNull
  public static DialogDownloadTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned root equal to the layout root even when a
    // parent is given; attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.dialog_download_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view handed in must be this layout's ConstraintLayout root, or the final cast throws
   * ClassCastException.
   */
  @NonNull
  public static DialogDownloadTipsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the name of the first missing view.
    String missingId;
    missingId: {
      View hDivider = rootView.findViewById(R.id.h_divider);
      if (hDivider == null) {
        missingId = "hDivider";
        break missingId;
      }

      ShapeableImageView ivLogo = rootView.findViewById(R.id.iv_logo);
      if (ivLogo == null) {
        missingId = "ivLogo";
        break missingId;
      }

      TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
      if (tvCancel == null) {
        missingId = "tvCancel";
        break missingId;
      }

      TextView tvDesc = rootView.findViewById(R.id.tv_desc);
      if (tvDesc == null) {
        missingId = "tvDesc";
        break missingId;
      }

      TextView tvDownload = rootView.findViewById(R.id.tv_download);
      if (tvDownload == null) {
        missingId = "tvDownload";
        break missingId;
      }

      TextView tvGameName = rootView.findViewById(R.id.tv_game_name);
      if (tvGameName == null) {
        missingId = "tvGameName";
        break missingId;
      }

      TextView tvSize = rootView.findViewById(R.id.tv_size);
      if (tvSize == null) {
        missingId = "tvSize";
        break missingId;
      }

      TextView tvTips = rootView.findViewById(R.id.tv_tips);
      if (tvTips == null) {
        missingId = "tvTips";
        break missingId;
      }

      TextView tvVersion = rootView.findViewById(R.id.tv_version);
      if (tvVersion == null) {
        missingId = "tvVersion";
        break missingId;
      }

      View vDivider = rootView.findViewById(R.id.v_divider);
      if (vDivider == null) {
        missingId = "vDivider";
        break missingId;
      }

      return new DialogDownloadTipsBinding((ConstraintLayout) rootView, hDivider, ivLogo, tvCancel,
          tvDesc, tvDownload, tvGameName, tvSize, tvTips, tvVersion, vDivider);
    }
    // Example: a tree containing h_divider, iv_logo, tv_cancel and tv_desc but lacking tv_download
    // stops at the fifth lookup; tv_game_name through v_divider are not searched, and the message
    // ends with tvDownload.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
