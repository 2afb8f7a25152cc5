/*
 * Holds typed references to the views of the item_my_game layout: a CardView root, two text views,
 * a progress bar, a shapeable image and a title text. inflate builds the layout from its resource
 * and passes the root to bind. bind looks up each child by ID in a fixed order and creates the
 * binding only when all five are found. Otherwise it stops at the first absent view and throws.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.velnelin.fastkitty.R;

/**
 * Every reference is final and assigned once in the constructor, so a binding keeps pointing at
 * the exact views it was bound to.
 */
public final class ItemMyGameBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final TextView accelerateBtn;

  @NonNull
  public final TextView areaBtn;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final ShapeableImageView logoView;

  @NonNull
  public final TextView titleView;

  public ItemMyGameBinding(@NonNull CardView rootView, @NonNull TextView accelerateBtn,
      @NonNull TextView areaBtn, @NonNull ProgressBar downloadProgress,
      @NonNull ShapeableImageView logoView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.accelerateBtn = accelerateBtn;
    this.areaBtn = areaBtn;
    this.downloadProgress = downloadProgress;
    this.logoView = logoView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMyGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater take layout parameters from the
    // parent without attaching the root; attaching is then done by hand, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_my_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMyGameBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up; the first absent one is reported.
    String missingId;
    missingId: {
      missingId = "accelerateBtn";
      TextView accelerateBtn = rootView.findViewById(R.id.accelerateBtn);
      if (accelerateBtn == null) {
        break missingId;
      }

      missingId = "areaBtn";
      TextView areaBtn = rootView.findViewById(R.id.areaBtn);
      if (areaBtn == null) {
        break missingId;
      }

      missingId = "downloadProgress";
      ProgressBar downloadProgress = rootView.findViewById(R.id.downloadProgress);
      if (downloadProgress == null) {
        break missingId;
      }

      missingId = "logoView";
      ShapeableImageView logoView = rootView.findViewById(R.id.logoView);
      if (logoView == null) {
        break missingId;
      }

      missingId = "titleView";
      TextView titleView = rootView.findViewById(R.id.titleView);
      if (titleView == null) {
        break missingId;
      }

      // The root is cast to CardView, so a view tree with a different root type fails with a
      // ClassCastException instead of the missing-view error.
      return new ItemMyGameBinding((CardView) rootView, accelerateBtn, areaBtn, downloadProgress,
          logoView, titleView);
    }
    // Only reached through a break: if accelerateBtn is found but areaBtn is not, the message is
    // "Missing required view with ID: areaBtn" and the remaining lookups never run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
