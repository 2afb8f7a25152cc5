/*
 * Exposes a ConstraintLayout through ViewBinding; getRoot returns the public, non-final rootView
 * field, so its result is null until something assigns that field.
 */
package com.velnelin.fastkitty.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogNetworkInstructBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
