/*
 * Turns the fragment_about layout into typed references. It exposes the description, version,
 * check-upgrade and the two protocol texts as fields. inflate creates the tree from the layout
 * resource and hands the root to bind. bind checks nine IDs, the app icon, title bar and a divider
 * among them, in a fixed order. It throws at the first absent one, so a binding exists only for a
 * complete tree.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;
import com.velnelin.fastkitty.widget.TitleBar;

public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvAppDesc;

  @NonNull
  public final TextView tvCheckUpgrade;

  @NonNull
  public final TextView tvPrivacyProtocol;

  @NonNull
  public final TextView tvUserProtocol;

  @NonNull
  public final TextView tvVersion;

  /**
   * Parameters follow bind's lookup order from ivAppIcon to vProtocolDivider; only the five text
   * views callers act on are stored in fields.
   */
  public FragmentAboutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAppIcon,
      @NonNull TitleBar titleBar, @NonNull TextView tvAppDesc, @NonNull TextView tvAppName,
      @NonNull TextView tvCheckUpgrade, @NonNull TextView tvPrivacyProtocol,
      @NonNull TextView tvUserProtocol, @NonNull TextView tvVersion,
      @NonNull View vProtocolDivider) {
    this.rootView = rootView;
    this.tvAppDesc = tvAppDesc;
    this.tvCheckUpgrade = tvCheckUpgrade;
    this.tvPrivacyProtocol = tvPrivacyProtocol;
    this.tvUserProtocol = tvUserProtocol;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Intended for the case with no container; the result is neither parented nor attached.
   */
  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // For a fragment, callers usually pass the container with attachToParent false; passing true
    // with a null container throws in addView.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires this layout's ConstraintLayout root, which the return statement casts.
   */
  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the name of the first missing view.
    String missingId;
    missingId: {
      // Typed as a plain ImageView here, so this layout only has to provide some ImageView at
      // iv_app_icon.
      ImageView ivAppIcon = rootView.findViewById(R.id.iv_app_icon);
      if (ivAppIcon == null) {
        missingId = "ivAppIcon";
        break missingId;
      }

      TitleBar titleBar = rootView.findViewById(R.id.title_bar);
      if (titleBar == null) {
        missingId = "titleBar";
        break missingId;
      }

      TextView tvAppDesc = rootView.findViewById(R.id.tv_app_desc);
      if (tvAppDesc == null) {
        missingId = "tvAppDesc";
        break missingId;
      }

      TextView tvAppName = rootView.findViewById(R.id.tv_app_name);
      if (tvAppName == null) {
        missingId = "tvAppName";
        break missingId;
      }

      TextView tvCheckUpgrade = rootView.findViewById(R.id.tv_check_upgrade);
      if (tvCheckUpgrade == null) {
        missingId = "tvCheckUpgrade";
        break missingId;
      }

      TextView tvPrivacyProtocol = rootView.findViewById(R.id.tv_privacy_protocol);
      if (tvPrivacyProtocol == null) {
        missingId = "tvPrivacyProtocol";
        break missingId;
      }

      TextView tvUserProtocol = rootView.findViewById(R.id.tv_user_protocol);
      if (tvUserProtocol == null) {
        missingId = "tvUserProtocol";
        break missingId;
      }

      TextView tvVersion = rootView.findViewById(R.id.tv_version);
      if (tvVersion == null) {
        missingId = "tvVersion";
        break missingId;
      }

      View vProtocolDivider = rootView.findViewById(R.id.v_protocol_divider);
      if (vProtocolDivider == null) {
        missingId = "vProtocolDivider";
        break missingId;
      }

      return new FragmentAboutBinding((ConstraintLayout) rootView, ivAppIcon, titleBar, tvAppDesc,
          tvAppName, tvCheckUpgrade, tvPrivacyProtocol, tvUserProtocol, tvVersion,
          vProtocolDivider);
    }
    // Example: if iv_app_icon, title_bar and tv_app_desc are found but tv_app_name is not, the
    // fourth check breaks out and the message ends with tvAppName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
