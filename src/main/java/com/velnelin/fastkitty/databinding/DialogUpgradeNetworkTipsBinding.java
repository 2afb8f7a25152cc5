/*
 * Exposes a FrameLayout through ViewBinding; getRoot returns the mutable rootView field, null
 * until assigned.
 */
package com.velnelin.fastkitty.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogUpgradeNetworkTipsBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
