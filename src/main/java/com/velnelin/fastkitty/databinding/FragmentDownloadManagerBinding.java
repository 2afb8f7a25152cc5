/*
 * Binds the download manager layout, a RelativeLayout root holding a SwipeRefreshLayout and a
 * RecyclerView. inflate inflates R.layout.fragment_download_manager and passes the root to bind,
 * which resolves recyclerView first and swipeRefreshLayout second and throws a
 * NullPointerException naming the first one not found.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.velnelin.traceroute.R;

public final class FragmentDownloadManagerBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  public FragmentDownloadManagerBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDownloadManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps inflation from attaching; attachToParent adds the root afterwards
    // and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_download_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Both lookups search the whole tree under the root, so the RecyclerView is found whether or not
   * it sits inside the SwipeRefreshLayout; only the root's type is fixed, by the RelativeLayout
   * cast below.
   */
  @NonNull
  public static FragmentDownloadManagerBinding bind(@NonNull View rootView) {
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

      return new FragmentDownloadManagerBinding((RelativeLayout) rootView, recyclerView,
          swipeRefreshLayout);
    }
    // missingId names the first failed lookup, so a layout lacking both views reports
    // recyclerView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
