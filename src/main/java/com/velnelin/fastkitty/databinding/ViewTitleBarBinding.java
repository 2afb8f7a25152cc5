package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

/**
 * Binding for R.layout.view_title_bar, whose views are merged into the TitleBar that inflates it.
 */
public final class ViewTitleBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView ivCustomIcon;

  @NonNull
  public final TextView tvTitle;

  private ViewTitleBarBinding(@NonNull View rootView,
      @NonNull ImageView backButton,
      @NonNull ImageView ivCustomIcon,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.ivCustomIcon = ivCustomIcon;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The layout's root is a merge tag: its views are added to parent, which becomes the root.
   */
  @NonNull
  public static ViewTitleBarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_title_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTitleBarBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "backButton";
      ImageView backButton = rootView.findViewById(R.id.backButton);
      if (backButton == null) {
        break missingId;
      }

      missingId = "ivCustomIcon";
      ImageView ivCustomIcon = rootView.findViewById(R.id.ivCustomIcon);
      if (ivCustomIcon == null) {
        break missingId;
      }

      missingId = "tvTitle";
      TextView tvTitle = rootView.findViewById(R.id.tvTitle);
      if (tvTitle == null) {
        break missingId;
      }

      return new ViewTitleBarBinding((View) rootView, backButton, ivCustomIcon, tvTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
