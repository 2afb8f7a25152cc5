/*
 * Binds the fragment_network_checking layout, a ScrollView root with three Lottie animation views,
 * a RecyclerView, a card and a SwipeRefreshLayout, and exposes all six as fields. inflate builds
 * the tree, and bind looks up each id in a fixed order, throwing a NullPointerException that names
 * the first one absent.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.velnelin.traceroute.R;

public final class FragmentNetworkCheckingBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final LottieAnimationView lv4g;

  @NonNull
  public final LottieAnimationView lvWifi;

  @NonNull
  public final LottieAnimationView lvWifi4g;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CardView rlNetworkCheck;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  public FragmentNetworkCheckingBinding(@NonNull ScrollView rootView,
      @NonNull LottieAnimationView lv4g, @NonNull LottieAnimationView lvWifi,
      @NonNull LottieAnimationView lvWifi4g, @NonNull RecyclerView recyclerView,
      @NonNull CardView rlNetworkCheck, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.lv4g = lv4g;
    this.lvWifi = lvWifi;
    this.lvWifi4g = lvWifi4g;
    this.recyclerView = recyclerView;
    this.rlNetworkCheck = rlNetworkCheck;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNetworkCheckingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root with no parent layout params, since the parent is null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNetworkCheckingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so that inflate returns the ScrollView itself rather than the
    // parent. With attachToParent true, the parent must not be null.
    View root = inflater.inflate(R.layout.fragment_network_checking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNetworkCheckingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    String missingId;
    // Lookups run in the listed order and any failure breaks to the throw, so the constructor is
    // reached only when all six views are found.
    missingId: {
      LottieAnimationView lv4g = rootView.findViewById(R.id.lv_4g);
      if (lv4g == null) {
        missingId = "lv4g";
        break missingId;
      }

      LottieAnimationView lvWifi = rootView.findViewById(R.id.lv_wifi);
      if (lvWifi == null) {
        missingId = "lvWifi";
        break missingId;
      }

      LottieAnimationView lvWifi4g = rootView.findViewById(R.id.lv_wifi_4g);
      if (lvWifi4g == null) {
        missingId = "lvWifi4g";
        break missingId;
      }

      RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
      if (recyclerView == null) {
        missingId = "recyclerView";
        break missingId;
      }

      CardView rlNetworkCheck = rootView.findViewById(R.id.rl_network_check);
      if (rlNetworkCheck == null) {
        missingId = "rlNetworkCheck";
        break missingId;
      }

      // Each lookup's result is cast to its declared type on assignment, so an id bound to a
      // different view class throws ClassCastException here.
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
      if (swipeRefreshLayout == null) {
        missingId = "swipeRefreshLayout";
        break missingId;
      }

      // Casting rootView to ScrollView requires bind to receive this layout's root, not a child or
      // another layout's root. The three LottieAnimationView arguments share a type, so their
      // order must match the constructor.
      return new FragmentNetworkCheckingBinding((ScrollView) rootView, lv4g, lvWifi, lvWifi4g,
          recyclerView, rlNetworkCheck, swipeRefreshLayout);
    }
    // The message carries the camel-case name recorded at the failing check, for example lvWifi4g
    // when lv_wifi_4g is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
