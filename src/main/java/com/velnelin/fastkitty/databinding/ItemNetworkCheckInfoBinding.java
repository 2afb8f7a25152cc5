/*
 * Binds the item_network_check_info layout: a ConstraintLayout root holding two image views, a
 * Lottie animation view, three text views, a linear layout and seven plain View children. inflate
 * creates the layout and defers to bind. bind checks thirteen child IDs one after another and
 * fails on the first that is absent. Only when every lookup succeeds does it hand all of them,
 * with the cast root, to the constructor. The resulting binding is immutable.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.velnelin.fastkitty.R;

public final class ItemNetworkCheckInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivNetworkCheckDefault;

  @NonNull
  public final ImageView ivNetworkCheckSelected;

  @NonNull
  public final LottieAnimationView lvNetworkCheckSelected;

  @NonNull
  public final TextView tvContentLeft;

  @NonNull
  public final TextView tvContentRight;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewContentMiddle;

  @NonNull
  public final View viewDistanceLine;

  @NonNull
  public final View viewDistanceLine2;

  @NonNull
  public final View viewNetworkCheckLine;

  @NonNull
  public final View viewNetworkCheckLine2;

  @NonNull
  public final View viewNetworkCheckLine3;

  /**
   * The constructor receives fourteen views counting the root, while twelve children plus the root
   * are kept as final fields; llNetworkCheckLine is taken as an argument without a matching field.
   */
  public ItemNetworkCheckInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivNetworkCheckDefault, @NonNull ImageView ivNetworkCheckSelected,
      @NonNull LinearLayout llNetworkCheckLine,
      @NonNull LottieAnimationView lvNetworkCheckSelected, @NonNull TextView tvContentLeft,
      @NonNull TextView tvContentRight, @NonNull TextView tvTitle, @NonNull View viewContentMiddle,
      @NonNull View viewDistanceLine, @NonNull View viewDistanceLine2,
      @NonNull View viewNetworkCheckLine, @NonNull View viewNetworkCheckLine2,
      @NonNull View viewNetworkCheckLine3) {
    this.rootView = rootView;
    this.ivNetworkCheckDefault = ivNetworkCheckDefault;
    this.ivNetworkCheckSelected = ivNetworkCheckSelected;
    this.lvNetworkCheckSelected = lvNetworkCheckSelected;
    this.tvContentLeft = tvContentLeft;
    this.tvContentRight = tvContentRight;
    this.tvTitle = tvTitle;
    this.viewContentMiddle = viewContentMiddle;
    this.viewDistanceLine = viewDistanceLine;
    this.viewDistanceLine2 = viewDistanceLine2;
    this.viewNetworkCheckLine = viewNetworkCheckLine;
    this.viewNetworkCheckLine2 = viewNetworkCheckLine2;
    this.viewNetworkCheckLine3 = viewNetworkCheckLine3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNetworkCheckInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the root is attached afterwards, and only
    // when attachToParent is true, in which case a null parent would make addView throw.
    View root = inflater.inflate(R.layout.item_network_check_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNetworkCheckInfoBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up; the first absent one is reported.
    String missingId;
    // The lookups run in declaration order, so when several views are absent the error always
    // names the earliest one in this sequence.
    missingId: {
      missingId = "ivNetworkCheckDefault";
      ImageView ivNetworkCheckDefault = rootView.findViewById(R.id.ivNetworkCheckDefault);
      if (ivNetworkCheckDefault == null) {
        break missingId;
      }

      missingId = "ivNetworkCheckSelected";
      ImageView ivNetworkCheckSelected = rootView.findViewById(R.id.ivNetworkCheckSelected);
      if (ivNetworkCheckSelected == null) {
        break missingId;
      }

      // llNetworkCheckLine is checked like every other view, so removing it from the layout makes
      // bind throw here even though callers never read it from the binding.
      missingId = "llNetworkCheckLine";
      LinearLayout llNetworkCheckLine = rootView.findViewById(R.id.llNetworkCheckLine);
      if (llNetworkCheckLine == null) {
        break missingId;
      }

      missingId = "lvNetworkCheckSelected";
      // The Lottie view is found through the same findViewById call as plain views; the assignment
      // compiles because findViewById infers its return type from the variable.
      LottieAnimationView lvNetworkCheckSelected = rootView.findViewById(R.id.lvNetworkCheckSelected);
      if (lvNetworkCheckSelected == null) {
        break missingId;
      }

      missingId = "tvContentLeft";
      TextView tvContentLeft = rootView.findViewById(R.id.tvContentLeft);
      if (tvContentLeft == null) {
        break missingId;
      }

      missingId = "tvContentRight";
      TextView tvContentRight = rootView.findViewById(R.id.tvContentRight);
      if (tvContentRight == null) {
        break missingId;
      }

      missingId = "tvTitle";
      TextView tvTitle = rootView.findViewById(R.id.tvTitle);
      if (tvTitle == null) {
        break missingId;
      }

      missingId = "viewContentMiddle";
      View viewContentMiddle = rootView.findViewById(R.id.viewContentMiddle);
      if (viewContentMiddle == null) {
        break missingId;
      }

      missingId = "viewDistanceLine";
      View viewDistanceLine = rootView.findViewById(R.id.viewDistanceLine);
      if (viewDistanceLine == null) {
        break missingId;
      }

      missingId = "viewDistanceLine2";
      View viewDistanceLine2 = rootView.findViewById(R.id.viewDistanceLine2);
      if (viewDistanceLine2 == null) {
        break missingId;
      }

      missingId = "viewNetworkCheckLine";
      View viewNetworkCheckLine = rootView.findViewById(R.id.viewNetworkCheckLine);
      if (viewNetworkCheckLine == null) {
        break missingId;
      }

      missingId = "viewNetworkCheckLine2";
      View viewNetworkCheckLine2 = rootView.findViewById(R.id.viewNetworkCheckLine2);
      if (viewNetworkCheckLine2 == null) {
        break missingId;
      }

      missingId = "viewNetworkCheckLine3";
      View viewNetworkCheckLine3 = rootView.findViewById(R.id.viewNetworkCheckLine3);
      if (viewNetworkCheckLine3 == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout means a layout with a different root type fails here
      // with a ClassCastException, after all thirteen lookups have already passed.
      return new ItemNetworkCheckInfoBinding((ConstraintLayout) rootView, ivNetworkCheckDefault,
          ivNetworkCheckSelected, llNetworkCheckLine, lvNetworkCheckSelected, tvContentLeft,
          tvContentRight, tvTitle, viewContentMiddle, viewDistanceLine, viewDistanceLine2,
          viewNetworkCheckLine, viewNetworkCheckLine2, viewNetworkCheckLine3);
    }
    // For example, if tvContentLeft and tvTitle are both absent, the loop breaks at tvContentLeft
    // first, so the message is "Missing required view with ID: tvContentLeft".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
