/*
 * Exposes a ConstraintLayout root through a mutable public field; getRoot returns its current
 * value, null if unassigned.
 */
package com.velnelin.fastkitty.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewDownloadStateEmptyBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
