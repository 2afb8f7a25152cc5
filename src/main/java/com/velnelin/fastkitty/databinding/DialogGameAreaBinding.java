/*
 * Turns the dialog_game_area layout into a RecyclerView reference. inflate creates the tree and
 * passes it to bind. bind requires both the list and a title view before it builds the binding. If
 * either is absent, bind throws and names the view it could not find.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

public final class DialogGameAreaBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView list;

  /**
   * Only the RecyclerView is stored; titleView is a required argument that bind supplies after its
   * lookup succeeds.
   */
  public DialogGameAreaBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView list,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGameAreaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGameAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately after inflating, so parent may be null only when attachToParent
    // is false.
    View root = inflater.inflate(R.layout.dialog_game_area, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout because of the cast in the return.
   */
  @NonNull
  public static DialogGameAreaBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the name of the first missing view.
    String missingId;
    missingId: {
      RecyclerView list = rootView.findViewById(R.id.list);
      if (list == null) {
        missingId = "list";
        break missingId;
      }

      TextView titleView = rootView.findViewById(R.id.title_view);
      if (titleView == null) {
        missingId = "titleView";
        break missingId;
      }

      return new DialogGameAreaBinding((ConstraintLayout) rootView, list, titleView);
    }
    // Example: if list is found but title_view is not, the message ends with titleView; if list is
    // absent, the title lookup never runs.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
