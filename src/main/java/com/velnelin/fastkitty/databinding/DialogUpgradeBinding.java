/*
 * Exposes a RelativeLayout through ViewBinding; getRoot returns the mutable rootView field, null
 * until assigned.
 */
package com.velnelin.fastkitty.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogUpgradeBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
