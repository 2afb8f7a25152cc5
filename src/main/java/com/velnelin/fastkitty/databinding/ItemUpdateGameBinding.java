/*
 * Binds the item_update_game layout: a ConstraintLayout root with a shapeable logo image and three
 * text views. inflate creates the layout and passes it to bind. bind resolves the four children by
 * ID in order and builds an immutable binding once all are found. The first absent view makes it
 * throw with that view's name.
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

public final class ItemUpdateGameBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView gameLogoView;

  @NonNull
  public final TextView leftNodeMsgView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView updateStatusBtn;

  public ItemUpdateGameBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView gameLogoView, @NonNull TextView leftNodeMsgView,
      @NonNull TextView titleView, @NonNull TextView updateStatusBtn) {
    this.rootView = rootView;
    this.gameLogoView = gameLogoView;
    this.leftNodeMsgView = leftNodeMsgView;
    this.titleView = titleView;
    this.updateStatusBtn = updateStatusBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUpdateGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root the parent's layout
    // parameters; attaching then requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_update_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUpdateGameBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up; the first absent one is reported.
    String missingId;
    // The checks stop at the first null, so later views are not searched once one fails.
    missingId: {
      missingId = "gameLogoView";
      ShapeableImageView gameLogoView = rootView.findViewById(R.id.gameLogoView);
      if (gameLogoView == null) {
        break missingId;
      }

      missingId = "leftNodeMsgView";
      TextView leftNodeMsgView = rootView.findViewById(R.id.leftNodeMsgView);
      if (leftNodeMsgView == null) {
        break missingId;
      }

      missingId = "titleView";
      TextView titleView = rootView.findViewById(R.id.titleView);
      if (titleView == null) {
        break missingId;
      }

      missingId = "updateStatusBtn";
      TextView updateStatusBtn = rootView.findViewById(R.id.updateStatusBtn);
      if (updateStatusBtn == null) {
        break missingId;
      }

      // The root is assumed to be a ConstraintLayout; a different root type throws
      // ClassCastException here.
      return new ItemUpdateGameBinding((ConstraintLayout) rootView, gameLogoView, leftNodeMsgView,
          titleView, updateStatusBtn);
    }
    // If gameLogoView and leftNodeMsgView are found but titleView is not, the message reads
    // "Missing required view with ID: titleView".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
