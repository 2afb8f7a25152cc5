/*
 * Wraps an item layout with a ConstraintLayout root and exposes every child it looks up,
 * accelerateBtn, downloadProgress, gameLogoView, nodeMsgView, rankLogoView, rankTextView and
 * titleView, as public final fields. inflate creates the tree and passes the root to bind. bind
 * checks each child by ID in order, throws a NullPointerException naming the first absent one, and
 * otherwise builds the binding. getRoot returns the same root bind was given.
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

/**
 * All fields are final and set only by the constructor, so one instance always refers to one
 * inflated item.
 */
public final class ItemDiscoverGameBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView accelerateBtn;

  @NonNull
  public final ProgressBar downloadProgress;

  /**
   * A Material ShapeableImageView rather than a plain ImageView; bind's cast throws
   * ClassCastException if the layout uses another type under this ID.
   */
  @NonNull
  public final ShapeableImageView gameLogoView;

  @NonNull
  public final TextView nodeMsgView;

  @NonNull
  public final ImageView rankLogoView;

  @NonNull
  public final TextView rankTextView;

  @NonNull
  public final TextView titleView;

  public ItemDiscoverGameBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accelerateBtn, @NonNull ProgressBar downloadProgress,
      @NonNull ShapeableImageView gameLogoView, @NonNull TextView nodeMsgView,
      @NonNull ImageView rankLogoView, @NonNull TextView rankTextView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.accelerateBtn = accelerateBtn;
    this.downloadProgress = downloadProgress;
    this.gameLogoView = gameLogoView;
    this.nodeMsgView = nodeMsgView;
    this.rankLogoView = rankLogoView;
    this.rankTextView = rankTextView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiscoverGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind always gets the item root; the parent, if any, only
    // supplies layout params.
    View root = inflater.inflate(2131492958, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiscoverGameBinding bind(@NonNull View rootView) {
    // Names the lookup in progress so the throw below can report it.
    String missingId;
    // Any failed check breaks here to the throw; if both nodeMsgView and titleView are missing,
    // the message names nodeMsgView because it is checked first.
    missingId: {
      missingId = "accelerateBtn";
      TextView accelerateBtn = (TextView) rootView.findViewById(2131296271);
      if (accelerateBtn == null) {
        break missingId;
      }

      missingId = "downloadProgress";
      // Uses the same ID value as the downloadProgress lookup in ItemDownloadGameBinding.
      ProgressBar downloadProgress = (ProgressBar) rootView.findViewById(2131296458);
      if (downloadProgress == null) {
        break missingId;
      }

      missingId = "gameLogoView";
      ShapeableImageView gameLogoView = (ShapeableImageView) rootView.findViewById(2131296502);
      if (gameLogoView == null) {
        break missingId;
      }

      missingId = "nodeMsgView";
      TextView nodeMsgView = (TextView) rootView.findViewById(2131296683);
      if (nodeMsgView == null) {
        break missingId;
      }

      missingId = "rankLogoView";
      ImageView rankLogoView = (ImageView) rootView.findViewById(2131296721);
      if (rankLogoView == null) {
        break missingId;
      }

      missingId = "rankTextView";
      TextView rankTextView = (TextView) rootView.findViewById(2131296722);
      if (rankTextView == null) {
        break missingId;
      }

      missingId = "titleView";
      TextView titleView = (TextView) rootView.findViewById(2131296884);
      if (titleView == null) {
        break missingId;
      }

      // Reached only after all seven checks pass; the root must be a ConstraintLayout.
      return new ItemDiscoverGameBinding((ConstraintLayout) rootView, accelerateBtn,
          downloadProgress, gameLogoView, nodeMsgView, rankLogoView, rankTextView, titleView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
