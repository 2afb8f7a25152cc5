/*
 * Binds the view_load_more_state layout, a FrameLayout root with three text views. inflate
 * inflates it and passes the root to bind. bind looks up endView, loadingView and retryView in
 * that order and builds the binding only when all three exist.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

public final class ViewLoadMoreStateBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView endView;

  @NonNull
  public final TextView loadingView;

  @NonNull
  public final TextView retryView;

  public ViewLoadMoreStateBinding(@NonNull FrameLayout rootView, @NonNull TextView endView,
      @NonNull TextView loadingView, @NonNull TextView retryView) {
    this.rootView = rootView;
    this.endView = endView;
    this.loadingView = loadingView;
    this.retryView = retryView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadMoreStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the parent supplies layout parameters only; the separate addView
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.view_load_more_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLoadMoreStateBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up; the first absent one is reported.
    String missingId;
    missingId: {
      missingId = "endView";
      TextView endView = rootView.findViewById(R.id.endView);
      if (endView == null) {
        break missingId;
      }

      missingId = "loadingView";
      TextView loadingView = rootView.findViewById(R.id.loadingView);
      if (loadingView == null) {
        break missingId;
      }

      missingId = "retryView";
      TextView retryView = rootView.findViewById(R.id.retryView);
      if (retryView == null) {
        break missingId;
      }

      // Casting to FrameLayout means a different root type throws ClassCastException here.
      return new ViewLoadMoreStateBinding((FrameLayout) rootView, endView, loadingView, retryView);
    }
    // If endView exists but loadingView does not, the message is "Missing required view with ID:
    // loadingView".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
