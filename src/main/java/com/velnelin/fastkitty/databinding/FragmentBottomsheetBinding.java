/*
 * Exposes a ConstraintLayout through getRoot; the field is public and mutable and is not set here,
 * so callers assign it before calling getRoot.
 */
package com.velnelin.fastkitty.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentBottomsheetBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
