/*
 * Binds the item_title layout, a ConstraintLayout root containing one text view. inflate inflates
 * the resource and calls bind, which fails if tvGameDownload is absent.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

public final class ItemTitleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvGameDownload;

  public ItemTitleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvGameDownload) {
    this.rootView = rootView;
    this.tvGameDownload = tvGameDownload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTitleBinding bind(@NonNull View rootView) {
    // Holds the name of the single required view so the throw can report it.
    String missingId;
    missingId: {
      missingId = "tvGameDownload";
      TextView tvGameDownload = rootView.findViewById(R.id.tvGameDownload);
      if (tvGameDownload == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new ItemTitleBinding((ConstraintLayout) rootView, tvGameDownload);
    }
    // Reached only when tvGameDownload is missing, giving "Missing required view with ID:
    // tvGameDownload".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
