package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

/**
 * Binding for R.layout.activity_download_manager; its container holds the download list.
 */
public final class ActivityDownloadManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivTitle;

  private ActivityDownloadManagerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivTitle) {
    this.rootView = rootView;
    this.ivTitle = ivTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_download_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadManagerBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "ivTitle";
      ImageView ivTitle = rootView.findViewById(R.id.ivTitle);
      if (ivTitle == null) {
        break missingId;
      }

      return new ActivityDownloadManagerBinding((LinearLayout) rootView, ivTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
