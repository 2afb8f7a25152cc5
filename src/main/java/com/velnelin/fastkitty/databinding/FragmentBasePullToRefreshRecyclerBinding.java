/*
 * Binds the pull-to-refresh list layout, whose root is a SwipeRefreshLayout, to typed fields for
 * its RecyclerView and its SwipeRefreshLayout. inflate inflates
 * R.layout.fragment_base_pull_to_refresh_recycler and passes the root to bind, which looks up the
 * two children in order and throws a NullPointerException naming the first one that is absent.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.velnelin.traceroute.R;

public final class FragmentBasePullToRefreshRecyclerBinding implements ViewBinding {
  @NonNull
  public final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  public FragmentBasePullToRefreshRecyclerBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBasePullToRefreshRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBasePullToRefreshRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed false, so parent only provides LayoutParams; attaching happens
    // separately below and then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_base_pull_to_refresh_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to SwipeRefreshLayout while swipeRefreshLayout comes from a separate lookup
   * by id; since findViewById also matches the view it is called on, both fields hold the same
   * object when the root itself carries that id.
   */
  @NonNull
  public static FragmentBasePullToRefreshRecyclerBinding bind(@NonNull View rootView) {
    int id;
    String missingId;
    missingId: {
      id = 2131296727;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        missingId = "recyclerView";
        break missingId;
      }

      id = 2131296836;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        missingId = "swipeRefreshLayout";
        break missingId;
      }

      return new FragmentBasePullToRefreshRecyclerBinding((SwipeRefreshLayout) rootView,
          recyclerView, swipeRefreshLayout);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
