/*
 * Wraps an item layout with a ConstraintLayout root, exposing titleView, gameLogoView,
 * upNodeMsgView, downNodeMsgView, downloadStatusBtn, downloadDeleteView and downloadProgress as
 * public final fields. bind checks each child by ID in order, clGameInformation included, so a
 * layout without any of them fails with a NullPointerException naming the first absent one. Only
 * after every check passes is the constructor called. inflate always ends in bind, and getRoot
 * returns the root bind was given.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemDownloadGameBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView downNodeMsgView;

  @NonNull
  public final ImageView downloadDeleteView;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final TextView downloadStatusBtn;

  @NonNull
  public final ShapeableImageView gameLogoView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView upNodeMsgView;

  /**
   * Parameter order matches bind's lookup order, with clGameInformation second; callers building a
   * binding directly must supply it too, since it is marked non-null.
   */
  public ItemDownloadGameBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clGameInformation, @NonNull TextView downNodeMsgView,
      @NonNull ImageView downloadDeleteView, @NonNull ProgressBar downloadProgress,
      @NonNull TextView downloadStatusBtn, @NonNull ShapeableImageView gameLogoView,
      @NonNull TextView titleView, @NonNull TextView upNodeMsgView) {
    this.rootView = rootView;
    this.downNodeMsgView = downNodeMsgView;
    this.downloadDeleteView = downloadDeleteView;
    this.downloadProgress = downloadProgress;
    this.downloadStatusBtn = downloadStatusBtn;
    this.gameLogoView = gameLogoView;
    this.titleView = titleView;
    this.upNodeMsgView = upNodeMsgView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind sees the item root; a non-null parent is needed only when
    // attachToParent is true.
    View root = inflater.inflate(2131492959, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadGameBinding bind(@NonNull View rootView) {
    // Holds the name of the current lookup for the message thrown when a check breaks out.
    String missingId;
    // The first absent view wins: for a layout missing both downloadStatusBtn and upNodeMsgView,
    // the break happens at downloadStatusBtn and that name is reported.
    missingId: {
      missingId = "clGameInformation";
      ConstraintLayout clGameInformation = (ConstraintLayout) rootView.findViewById(2131296380);
      if (clGameInformation == null) {
        break missingId;
      }

      missingId = "downNodeMsgView";
      TextView downNodeMsgView = (TextView) rootView.findViewById(2131296456);
      if (downNodeMsgView == null) {
        break missingId;
      }

      missingId = "downloadDeleteView";
      ImageView downloadDeleteView = (ImageView) rootView.findViewById(2131296457);
      if (downloadDeleteView == null) {
        break missingId;
      }

      missingId = "downloadProgress";
      // Same ID value as ItemDiscoverGameBinding's downloadProgress; gameLogoView and titleView
      // below likewise share ID values with that binding.
      ProgressBar downloadProgress = (ProgressBar) rootView.findViewById(2131296458);
      if (downloadProgress == null) {
        break missingId;
      }

      missingId = "downloadStatusBtn";
      TextView downloadStatusBtn = (TextView) rootView.findViewById(2131296459);
      if (downloadStatusBtn == null) {
        break missingId;
      }

      missingId = "gameLogoView";
      ShapeableImageView gameLogoView = (ShapeableImageView) rootView.findViewById(2131296502);
      if (gameLogoView == null) {
        break missingId;
      }

      missingId = "titleView";
      TextView titleView = (TextView) rootView.findViewById(2131296884);
      if (titleView == null) {
        break missingId;
      }

      missingId = "upNodeMsgView";
      TextView upNodeMsgView = (TextView) rootView.findViewById(2131296982);
      if (upNodeMsgView == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null; the root cast requires a
      // ConstraintLayout.
      return new ItemDownloadGameBinding((ConstraintLayout) rootView, clGameInformation,
          downNodeMsgView, downloadDeleteView, downloadProgress, downloadStatusBtn, gameLogoView,
          titleView, upNodeMsgView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
