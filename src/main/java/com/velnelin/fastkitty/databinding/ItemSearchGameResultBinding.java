/*
 * Binds the item_search_game_result layout: a ConstraintLayout root with a text button, a progress
 * bar, a shapeable logo image and two text views. inflate inflates the resource and passes its
 * root to bind. bind resolves the five children by ID in a fixed sequence. It builds the binding
 * only if all are present; the first missing one ends the search with an exception naming it.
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

public final class ItemSearchGameResultBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView accelerateBtn;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final ShapeableImageView gameLogoView;

  @NonNull
  public final TextView nodeMsgView;

  @NonNull
  public final TextView titleView;

  public ItemSearchGameResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accelerateBtn, @NonNull ProgressBar downloadProgress,
      @NonNull ShapeableImageView gameLogoView, @NonNull TextView nodeMsgView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.accelerateBtn = accelerateBtn;
    this.downloadProgress = downloadProgress;
    this.gameLogoView = gameLogoView;
    this.nodeMsgView = nodeMsgView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchGameResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the parent contributes only layout parameters; attachment is a
    // separate addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_search_game_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchGameResultBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up; the first absent one is reported.
    String missingId;
    // The block label lets any failed lookup jump straight past the constructor call to the throw,
    // carrying the name set just before that lookup.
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

      missingId = "nodeMsgView";
      TextView nodeMsgView = rootView.findViewById(R.id.nodeMsgView);
      if (nodeMsgView == null) {
        break missingId;
      }

      missingId = "titleView";
      TextView titleView = rootView.findViewById(R.id.titleView);
      if (titleView == null) {
        break missingId;
      }

      // The root must really be a ConstraintLayout; otherwise this cast throws ClassCastException
      // even though every child was found.
      return new ItemSearchGameResultBinding((ConstraintLayout) rootView, accelerateBtn,
          downloadProgress, gameLogoView, nodeMsgView, titleView);
    }
    // If accelerateBtn, downloadProgress and gameLogoView are found but nodeMsgView is not, the
    // message is "Missing required view with ID: nodeMsgView".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
