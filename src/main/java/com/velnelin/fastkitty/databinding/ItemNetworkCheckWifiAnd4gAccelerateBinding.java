/*
 * Wraps a ConstraintLayout root in a public non-final field, which callers must assign before
 * getRoot returns anything non-null.
 */
package com.velnelin.fastkitty.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemNetworkCheckWifiAnd4gAccelerateBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
