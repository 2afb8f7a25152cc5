/*
 * Wraps an item layout whose root is a TextView that must contain, or itself be, a TextView with a
 * given ID; bind throws a NullPointerException naming tvTitle if none is found.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ItemFeedbackTypeBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView tvTitle;

  public ItemFeedbackTypeBinding(@NonNull TextView rootView, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedbackTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131492961, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedbackTypeBinding bind(@NonNull View rootView) {
    // Same ID value as ItemMessageInfoBinding's tvTitle lookup. findViewById also checks rootView
    // itself, so the root may be the view carrying this ID.
    TextView tvTitle = (TextView) rootView.findViewById(2131296974);
    if (tvTitle == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("tvTitle"));
    }

    // The root cast requires the layout's top view to be a TextView.
    return new ItemFeedbackTypeBinding((TextView) rootView, tvTitle);
  }
}
