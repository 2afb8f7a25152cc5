/*
 * Holds typed references to the views of R.layout.fragment_my_game under a ConstraintLayout root.
 * inflate optionally attaches the inflated root to a parent before calling bind. bind resolves six
 * child IDs in a fixed order and constructs the binding only when every one is present; otherwise
 * it throws with the first missing name.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

public final class FragmentMyGameBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ImageView ivDownloadIcon;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View reddotView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * bind supplies the root and then the six children, each already confirmed non-null, in its
   * lookup order.
   */
  public FragmentMyGameBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull ImageView ivDownloadIcon,
      @NonNull RecyclerView recyclerView, @NonNull View reddotView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.ivDownloadIcon = ivDownloadIcon;
    this.recyclerView = recyclerView;
    this.reddotView = reddotView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the ConstraintLayout root instead of
    // parent; parent, if non-null, only contributes layout params.
    View root = inflater.inflate(R.layout.fragment_my_game, parent, false);
    // addView on a null parent throws, so attaching requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyGameBinding bind(@NonNull View rootView) {
    // Each lookup first records its view's name, so the first missing view is reported.
    String missingId;
    // Each failed lookup breaks to the throw below; with reddotView absent, contentContainer
    // through recyclerView are found and the search stops at reddotView.
    missingId: {
      missingId = "contentContainer";
      FrameLayout contentContainer = rootView.findViewById(R.id.contentContainer);
      if (contentContainer == null) {
        break missingId;
      }

      missingId = "ivDownloadIcon";
      ImageView ivDownloadIcon = rootView.findViewById(R.id.ivDownloadIcon);
      if (ivDownloadIcon == null) {
        break missingId;
      }

      missingId = "recyclerView";
      RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
      if (recyclerView == null) {
        break missingId;
      }

      missingId = "reddotView";
      View reddotView = rootView.findViewById(R.id.reddotView);
      if (reddotView == null) {
        break missingId;
      }

      missingId = "swipeRefreshLayout";
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      missingId = "titleView";
      TextView titleView = rootView.findViewById(R.id.titleView);
      if (titleView == null) {
        break missingId;
      }

      // The cast demands a ConstraintLayout root, or ClassCastException is thrown.
      return new FragmentMyGameBinding((ConstraintLayout) rootView, contentContainer, ivDownloadIcon,
          recyclerView, reddotView, swipeRefreshLayout, titleView);
    }
    // In the reddotView case the message is Missing required view with ID: reddotView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
