/*
 * Binds the item_search_recomment layout: a ConstraintLayout root with a text button, a progress
 * bar, a shapeable logo image and a name text view. inflate creates the view tree and hands its
 * root to bind. bind checks the four children in order and constructs the binding only when every
 * lookup succeeds. Otherwise it throws, naming the first one missing.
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

public final class ItemSearchRecommentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView accelerateBtn;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final ShapeableImageView gameLogoView;

  @NonNull
  public final TextView gameNameView;

  public ItemSearchRecommentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accelerateBtn, @NonNull ProgressBar downloadProgress,
      @NonNull ShapeableImageView gameLogoView, @NonNull TextView gameNameView) {
    this.rootView = rootView;
    this.accelerateBtn = accelerateBtn;
    this.downloadProgress = downloadProgress;
    this.gameLogoView = gameLogoView;
    this.gameNameView = gameNameView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchRecommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout parameters for the inflated root but is not attached to here;
    // that happens below, and only for a non-null parent with attachToParent true.
    View root = inflater.inflate(R.layout.item_search_recomment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchRecommentBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up; the first absent one is reported.
    String missingId;
    missingId: {
      missingId = "accelerateBtn";
      TextView accelerateBtn = rootView.findViewById(R.id.accelerateBtn);
      if (accelerateBtn == null) {
        break missingId;
      }

      missingId = "downloadProgress";
      ProgressBar downloadProgress = rootView.findViewById(R.id.downloadProgress);
      if (downloadProgress == null) {
        break missingId;
      }

      missingId = "gameLogoView";
      ShapeableImageView gameLogoView = rootView.findViewById(R.id.gameLogoView);
      if (gameLogoView == null) {
        break missingId;
      }

      missingId = "gameNameView";
      TextView gameNameView = rootView.findViewById(R.id.gameNameView);
      if (gameNameView == null) {
        break missingId;
      }

      // Casting to ConstraintLayout ties this binding to that root type; any other root fails with
      // ClassCastException.
      return new ItemSearchRecommentBinding((ConstraintLayout) rootView, accelerateBtn,
          downloadProgress, gameLogoView, gameNameView);
    }
    // For instance, when downloadProgress is absent the message is "Missing required view with ID:
    // downloadProgress", and gameLogoView and gameNameView are never searched for.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
