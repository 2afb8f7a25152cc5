/*
 * Binds the default fragment layout, a FrameLayout root that must contain a child with id
 * container. inflate inflates R.layout.fragment_default and hands the root to bind, which throws a
 * NullPointerException naming container when the lookup fails and otherwise builds the binding.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velnelin.traceroute.R;

public final class FragmentDefaultBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public FragmentDefaultBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_default, parent, false);
    // attachToParent adds the root only after inflation, and then parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDefaultBinding bind(@NonNull View rootView) {
    int id;
    String missingId;
    missingId: {
      // The single required child; if the layout lacks it, missingId becomes container and the
      // message reads Missing required view with ID: container.
      id = R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        missingId = "container";
        break missingId;
      }

      // Casts the root to FrameLayout, so a layout with another root type ends in
      // ClassCastException.
      return new FragmentDefaultBinding((FrameLayout) rootView, container);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
