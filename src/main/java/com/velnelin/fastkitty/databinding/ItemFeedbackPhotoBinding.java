/*
 * Wraps an item whose ConstraintLayout root holds a delete ImageView, a ShapeableImageView and a
 * plain background view. bind looks each up by ID in order and throws a NullPointerException
 * naming the first absent one before building the binding.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemFeedbackPhotoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ShapeableImageView ivPhoto;

  /**
   * Plain View, so bind only requires that a view with this ID exists, of any type.
   */
  @NonNull
  public final View vBg;

  public ItemFeedbackPhotoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivDelete,
      @NonNull ShapeableImageView ivPhoto, @NonNull View vBg) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.ivPhoto = ivPhoto;
    this.vBg = vBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedbackPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind sees the item root; attachToParent true needs a non-null parent.
    View root = inflater.inflate(2131492960, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedbackPhotoBinding bind(@NonNull View rootView) {
    String missingId;
    // Each failed lookup breaks to the throw; with ivPhoto and vBg both missing, only ivPhoto is
    // named since it is checked first.
    missingId: {
      missingId = "ivDelete";
      ImageView ivDelete = (ImageView) rootView.findViewById(2131296556);
      if (ivDelete == null) {
        break missingId;
      }

      missingId = "ivPhoto";
      ShapeableImageView ivPhoto = (ShapeableImageView) rootView.findViewById(2131296572);
      if (ivPhoto == null) {
        break missingId;
      }

      missingId = "vBg";
      View vBg = rootView.findViewById(2131296989);
      if (vBg == null) {
        break missingId;
      }

      return new ItemFeedbackPhotoBinding((ConstraintLayout) rootView, ivDelete, ivPhoto, vBg);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
