/*
 * Wraps the fragment_network_check layout so callers reach its views through typed fields instead
 * of repeated lookups. The inflate overloads build the view tree and hand it to bind, which looks
 * up five ids in order, stops at the first one absent, and otherwise builds the binding. Only the
 * root, ivFeedback and ivNetworkCheckGame are kept as fields, yet container, rlNetworkCheckGame
 * and titleBar must still exist in the layout or bind throws.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.view.RoundRelativeLayout;
import com.velnelin.fastkitty.widget.TitleBar;
import com.velnelin.traceroute.R;

public final class FragmentNetworkCheckBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView ivFeedback;

  @NonNull
  public final ImageView ivNetworkCheckGame;

  public FragmentNetworkCheckBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout container, @NonNull ImageView ivFeedback,
      @NonNull ImageView ivNetworkCheckGame, @NonNull RoundRelativeLayout rlNetworkCheckGame,
      @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.ivFeedback = ivFeedback;
    this.ivNetworkCheckGame = ivNetworkCheckGame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNetworkCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated without parent layout params and returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNetworkCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, because attaching inside inflate would make it return the
    // parent instead of the layout's own root, which bind needs. Attaching is done by addView
    // afterwards, so calling with attachToParent true and a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_network_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNetworkCheckBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    String missingId;
    // Each failed lookup records its name and breaks out of this block to the throw below. The
    // first absent id in lookup order is therefore the one reported, and reaching the return means
    // all five resolved.
    missingId: {
      FrameLayout container = rootView.findViewById(R.id.container);
      if (container == null) {
        missingId = "container";
        break missingId;
      }

      ImageView ivFeedback = rootView.findViewById(R.id.iv_feedback);
      if (ivFeedback == null) {
        missingId = "ivFeedback";
        break missingId;
      }

      ImageView ivNetworkCheckGame = rootView.findViewById(R.id.iv_network_check_game);
      if (ivNetworkCheckGame == null) {
        missingId = "ivNetworkCheckGame";
        break missingId;
      }

      RoundRelativeLayout rlNetworkCheckGame = rootView.findViewById(R.id.rl_network_check_game);
      if (rlNetworkCheckGame == null) {
        missingId = "rlNetworkCheckGame";
        break missingId;
      }

      TitleBar titleBar = rootView.findViewById(R.id.titleBar);
      if (titleBar == null) {
        missingId = "titleBar";
        break missingId;
      }

      // The cast requires bind to receive this layout's root, which must be a RelativeLayout; any
      // other view type throws ClassCastException.
      return new FragmentNetworkCheckBinding((RelativeLayout) rootView, container, ivFeedback,
          ivNetworkCheckGame, rlNetworkCheckGame, titleBar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
