/*
 * Binds an item layout whose root is itself a TextView, exposing that root plus one child found by
 * ID; binding fails at once if the child is absent.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class GameAreaDialogItemBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView areaItem;

  public GameAreaDialogItemBinding(@NonNull TextView rootView, @NonNull TextView areaItem) {
    this.rootView = rootView;
    this.areaItem = areaItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static GameAreaDialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so bind receives the item's own root; a non-null parent is
    // required only when attachToParent is true.
    View root = inflater.inflate(2131492956, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameAreaDialogItemBinding bind(@NonNull View rootView) {
    // With a single lookup no labeled block is needed; the name goes straight into the message.
    TextView areaItem = (TextView) rootView.findViewById(2131296336);
    if (areaItem == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("areaItem"));
    }

    return new GameAreaDialogItemBinding((TextView) rootView, areaItem);
  }
}
