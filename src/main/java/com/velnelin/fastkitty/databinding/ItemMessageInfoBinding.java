/*
 * Wraps an item layout with a ConstraintLayout root holding a nested ConstraintLayout, a
 * ShapeableImageView, three TextViews and several plain views. bind looks up each child by ID in a
 * fixed order and throws a NullPointerException naming the first absent one. Otherwise it passes
 * every found view to the constructor, which stores most of them as public final fields. getRoot
 * returns the root that bind received.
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

public final class ItemMessageInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMessage;

  @NonNull
  public final ShapeableImageView ivThumbnail;

  /**
   * Plain View, so any view type with this ID satisfies bind; it is never cast.
   */
  @NonNull
  public final View reddotView;

  @NonNull
  public final TextView tvDescribe;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewDistanceLine3;

  /**
   * Parameters follow bind's lookup order; the three line views come last and all are marked
   * non-null, so direct callers must supply each.
   */
  public ItemMessageInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMessage, @NonNull ShapeableImageView ivThumbnail,
      @NonNull View reddotView, @NonNull TextView tvDescribe, @NonNull TextView tvTime,
      @NonNull TextView tvTitle, @NonNull View viewDistanceLine, @NonNull View viewDistanceLine2,
      @NonNull View viewDistanceLine3) {
    this.rootView = rootView;
    this.clMessage = clMessage;
    this.ivThumbnail = ivThumbnail;
    this.reddotView = reddotView;
    this.tvDescribe = tvDescribe;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.viewDistanceLine3 = viewDistanceLine3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind sees the item root; the parent, if given, only supplies layout
    // params, and attachToParent true needs it non-null.
    View root = inflater.inflate(2131492962, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageInfoBinding bind(@NonNull View rootView) {
    String missingId;
    // A failed check breaks to the throw with missingId naming that view; if tvTime and
    // viewDistanceLine2 are both missing, tvTime is reported because it comes first.
    missingId: {
      missingId = "clMessage";
      ConstraintLayout clMessage = (ConstraintLayout) rootView.findViewById(2131296382);
      if (clMessage == null) {
        break missingId;
      }

      missingId = "ivThumbnail";
      ShapeableImageView ivThumbnail = (ShapeableImageView) rootView.findViewById(2131296578);
      if (ivThumbnail == null) {
        break missingId;
      }

      missingId = "reddotView";
      View reddotView = rootView.findViewById(2131296731);
      if (reddotView == null) {
        break missingId;
      }

      missingId = "tvDescribe";
      TextView tvDescribe = (TextView) rootView.findViewById(2131296925);
      if (tvDescribe == null) {
        break missingId;
      }

      missingId = "tvTime";
      TextView tvTime = (TextView) rootView.findViewById(2131296971);
      if (tvTime == null) {
        break missingId;
      }

      missingId = "tvTitle";
      // Same ID value as the tvTitle lookup in ItemFeedbackTypeBinding.
      TextView tvTitle = (TextView) rootView.findViewById(2131296974);
      if (tvTitle == null) {
        break missingId;
      }

      missingId = "viewDistanceLine";
      View viewDistanceLine = rootView.findViewById(2131297010);
      if (viewDistanceLine == null) {
        break missingId;
      }

      missingId = "viewDistanceLine2";
      View viewDistanceLine2 = rootView.findViewById(2131297011);
      if (viewDistanceLine2 == null) {
        break missingId;
      }

      missingId = "viewDistanceLine3";
      View viewDistanceLine3 = rootView.findViewById(2131297012);
      if (viewDistanceLine3 == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast requires a ConstraintLayout root.
      return new ItemMessageInfoBinding((ConstraintLayout) rootView, clMessage, ivThumbnail,
          reddotView, tvDescribe, tvTime, tvTitle, viewDistanceLine, viewDistanceLine2,
          viewDistanceLine3);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
