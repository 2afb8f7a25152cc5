/*
 * Exposes a LinearLayout through ViewBinding; getRoot returns whatever was assigned to the mutable
 * rootView field, which is null until something is assigned.
 */
package com.velnelin.fastkitty.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogCtAccountPrivacyBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
