/*
 * Binds the fragment_search layout: a ConstraintLayout root with a search input, clear and cancel
 * controls, history and recommendation lists with their groups, and a result frame. inflate builds
 * the tree, and bind resolves fourteen ids in order, throwing a NullPointerException that names
 * the first one missing. Eleven views are stored as fields. ivSearch, tvHistory and vInputBg must
 * exist for bind to succeed but are not exposed.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.widget.MaxHeightRecyclerView;
import com.velnelin.traceroute.R;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EditText searchEdit;

  @NonNull
  public final FrameLayout resultFrame;

  /**
   * A ConstraintLayout Group applies visibility to every view it references, so setting visibility
   * on historyGroup shows or hides those views together.
   */
  @NonNull
  public final Group historyGroup;

  /**
   * Works the same way for the views this group references.
   */
  @NonNull
  public final Group recommendGroup;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivClearHistory;

  @NonNull
  public final MaxHeightRecyclerView rvHistory;

  @NonNull
  public final RecyclerView rvRec;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvRec;

  public FragmentSearchBinding(@NonNull ConstraintLayout rootView, @NonNull EditText searchEdit,
      @NonNull FrameLayout resultFrame, @NonNull Group historyGroup, @NonNull Group recommendGroup,
      @NonNull ImageView ivClear, @NonNull ImageView ivClearHistory, @NonNull ImageView ivSearch,
      @NonNull MaxHeightRecyclerView rvHistory, @NonNull RecyclerView rvRec,
      @NonNull NestedScrollView scrollView, @NonNull TextView tvCancel, @NonNull TextView tvHistory,
      @NonNull TextView tvRec, @NonNull View vInputBg) {
    this.rootView = rootView;
    this.searchEdit = searchEdit;
    this.resultFrame = resultFrame;
    this.historyGroup = historyGroup;
    this.recommendGroup = recommendGroup;
    this.ivClear = ivClear;
    this.ivClearHistory = ivClearHistory;
    this.rvHistory = rvHistory;
    this.rvRec = rvRec;
    this.scrollView = scrollView;
    this.tvCancel = tvCancel;
    this.tvRec = tvRec;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is detached and lacks parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the ConstraintLayout root that bind casts.
    // addView then attaches it, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    String missingId;
    // Each check records a name and breaks to the throw, so reaching the return means all fourteen
    // ids resolved.
    missingId: {
      EditText searchEdit = rootView.findViewById(R.id.edt_search);
      if (searchEdit == null) {
        // Recorded names follow the resource ids rather than the fields. This check reports
        // edtSearch for searchEdit, and the checks below likewise report flResult, gpHistory and
        // gpRecomment.
        missingId = "edtSearch";
        break missingId;
      }

      FrameLayout resultFrame = rootView.findViewById(R.id.fl_result);
      if (resultFrame == null) {
        missingId = "flResult";
        break missingId;
      }

      Group historyGroup = rootView.findViewById(R.id.gp_history);
      if (historyGroup == null) {
        missingId = "gpHistory";
        break missingId;
      }

      // The R.id reference gp_recomment must match the id written in the layout; renaming either
      // side without the other makes this lookup fail.
      Group recommendGroup = rootView.findViewById(R.id.gp_recomment);
      if (recommendGroup == null) {
        missingId = "gpRecomment";
        break missingId;
      }

      ImageView ivClear = rootView.findViewById(R.id.iv_clear);
      if (ivClear == null) {
        missingId = "ivClear";
        break missingId;
      }

      ImageView ivClearHistory = rootView.findViewById(R.id.iv_clear_history);
      if (ivClearHistory == null) {
        missingId = "ivClearHistory";
        break missingId;
      }

      ImageView ivSearch = rootView.findViewById(R.id.iv_search);
      if (ivSearch == null) {
        missingId = "ivSearch";
        break missingId;
      }

      MaxHeightRecyclerView rvHistory = rootView.findViewById(R.id.rv_history);
      if (rvHistory == null) {
        missingId = "rvHistory";
        break missingId;
      }

      RecyclerView rvRec = rootView.findViewById(R.id.rv_rec);
      if (rvRec == null) {
        missingId = "rvRec";
        break missingId;
      }

      NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);
      if (scrollView == null) {
        missingId = "scrollView";
        break missingId;
      }

      TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
      if (tvCancel == null) {
        missingId = "tvCancel";
        break missingId;
      }

      TextView tvHistory = rootView.findViewById(R.id.tv_history);
      if (tvHistory == null) {
        missingId = "tvHistory";
        break missingId;
      }

      TextView tvRec = rootView.findViewById(R.id.tv_rec);
      if (tvRec == null) {
        missingId = "tvRec";
        break missingId;
      }

      View vInputBg = rootView.findViewById(R.id.v_input_bg);
      if (vInputBg == null) {
        missingId = "vInputBg";
        break missingId;
      }

      // Adjacent same-type arguments (two Groups, three ImageViews, three TextViews) would compile
      // if swapped, so their order must follow the constructor's parameters. The cast requires the
      // root to be a ConstraintLayout.
      return new FragmentSearchBinding((ConstraintLayout) rootView, searchEdit, resultFrame,
          historyGroup, recommendGroup, ivClear, ivClearHistory, ivSearch, rvHistory, rvRec,
          scrollView, tvCancel, tvHistory, tvRec, vInputBg);
    }
    // Only a break reaches this line, carrying the name set by the failed check.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
