/*
 * Exposes a ConstraintLayout as the ViewBinding root; getRoot returns whatever the mutable
 * rootView field holds when called.
 */
package com.velnelin.fastkitty.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentGameAreaDialogBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
