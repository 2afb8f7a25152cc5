/*
 * Gives callers direct fields for a screen's buttons, switches, images and text views instead of
 * repeated lookups. Both inflate overloads build the tree from one layout resource and hand its
 * root to bind. bind looks up each required child by resource ID in a fixed order and stops at the
 * first one absent. Only when every lookup succeeds does bind call the constructor, which stores
 * selected views as public final fields, and getRoot returns the RelativeLayout root that bind
 * received. A layout lacking a required child thus fails at binding with a NullPointerException
 * naming it.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.widget.TitleBar;

/**
 * Each field is set once in the constructor and never reassigned, so a binding always refers to
 * the views of the one tree it was bound to.
 */
public final class FragmentSettingBinding implements ViewBinding {
  /**
   * The same view object bind received, typed as RelativeLayout; getRoot returns it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnLogout;

  /**
   * Typed SwitchCompat because bind casts the found view to it, so the view with this ID must be a
   * SwitchCompat or a subclass.
   */
  @NonNull
  public final SwitchCompat ivAcceleratedStartGameIcon;

  @NonNull
  public final SwitchCompat ivDeleteApkSettingIcon;

  @NonNull
  public final ImageView ivDoubleChannelAccelerationCover;

  @NonNull
  public final SwitchCompat ivDoubleChannelAccelerationIcon;

  @NonNull
  public final ImageView ivDualChannelAccelerate;

  @NonNull
  public final RelativeLayout rlClearTheCache;

  @NonNull
  public final RelativeLayout rlMessageReminderSetting;

  @NonNull
  public final TextView tvClearTheCacheContent;

  @NonNull
  public final TextView tvMessageReminderSettingPrompt;

  @NonNull
  public final TextView tvMessageReminderSettingState;

  /**
   * Public, so a binding can be built from views a caller already holds, but only bind checks that
   * each one exists. Parameters follow the same order as bind's lookups, which keeps the call at
   * the end of bind aligned argument for argument.
   */
  public FragmentSettingBinding(@NonNull RelativeLayout rootView, @NonNull Button btnLogout,
      @NonNull SwitchCompat ivAcceleratedStartGameIcon, @NonNull ImageView ivClearTheCache,
      @NonNull SwitchCompat ivDeleteApkSettingIcon, @NonNull ImageView ivDoubleChannelAccelerationCover,
      @NonNull SwitchCompat ivDoubleChannelAccelerationIcon, @NonNull ImageView ivDualChannelAccelerate,
      @NonNull ImageView ivMessageReminderSetting, @NonNull RelativeLayout rlAcceleratedStartGame,
      @NonNull RelativeLayout rlClearTheCache, @NonNull RelativeLayout rlDeleteApkSetting,
      @NonNull RelativeLayout rlDoubleChannelAccelerationIcon,
      @NonNull RelativeLayout rlDoubleChannelAccelerationSetting,
      @NonNull RelativeLayout rlMessageReminderSetting, @NonNull TitleBar titleBar,
      @NonNull TextView tvAcceleratedStartGame, @NonNull TextView tvClearTheCache,
      @NonNull TextView tvClearTheCacheContent, @NonNull TextView tvDeleteApkSetting,
      @NonNull TextView tvDoubleChannelAccelerationTitle1,
      @NonNull TextView tvDoubleChannelAccelerationTitle2,
      @NonNull TextView tvMessageReminderSettingPrompt,
      @NonNull TextView tvMessageReminderSettingState,
      @NonNull TextView tvMessageReminderSettingTitle1, @NonNull View viewDivider,
      @NonNull View viewDivider2) {
    // Keeping rootView unchanged means getRoot returns exactly the view given to bind, which for
    // inflate is the freshly inflated layout root.
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.ivAcceleratedStartGameIcon = ivAcceleratedStartGameIcon;
    this.ivDeleteApkSettingIcon = ivDeleteApkSettingIcon;
    this.ivDoubleChannelAccelerationCover = ivDoubleChannelAccelerationCover;
    this.ivDoubleChannelAccelerationIcon = ivDoubleChannelAccelerationIcon;
    this.ivDualChannelAccelerate = ivDualChannelAccelerate;
    this.rlClearTheCache = rlClearTheCache;
    this.rlMessageReminderSetting = rlMessageReminderSetting;
    this.tvClearTheCacheContent = tvClearTheCacheContent;
    this.tvMessageReminderSettingPrompt = tvMessageReminderSettingPrompt;
    this.tvMessageReminderSettingState = tvMessageReminderSettingState;
  }

  /**
   * Overrides the ViewBinding method with a narrower return type, so callers get a RelativeLayout
   * without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * For a detached tree: with no parent the inflater has nothing to build layout params from, so
   * the root's own layout_width and layout_height are not applied, and nothing is attached.
   */
  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since the code then calls parent.addView; with
   * false, parent may be null and only shapes layout params.
   */
  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching: the parent still supplies layout
    // params, while attaching by hand below keeps root pointing at the layout's own top view
    // rather than at the parent that inflate would otherwise return.
    View root = inflater.inflate(2131492955, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException for an absent child, and ClassCastException if a found view, or
   * rootView itself, is not the type it is cast to.
   */
  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so when a check breaks out it already names the view being
    // sought.
    String missingId;
    // A failed check breaks out of this labeled block, skipping the return and landing on the
    // throw after it. For example, if btnLogout and titleBar are both absent, the first check
    // breaks while missingId is still "btnLogout", so only that name reaches the message.
    missingId: {
      missingId = "btnLogout";
      // findViewById searches rootView and all its descendants, so the ID may sit at any depth; it
      // returns null when no view has the ID.
      Button btnLogout = (Button) rootView.findViewById(2131296356);
      if (btnLogout == null) {
        break missingId;
      }

      missingId = "ivAcceleratedStartGameIcon";
      SwitchCompat ivAcceleratedStartGameIcon = (SwitchCompat) rootView.findViewById(2131296543);
      if (ivAcceleratedStartGameIcon == null) {
        break missingId;
      }

      missingId = "ivClearTheCache";
      ImageView ivClearTheCache = (ImageView) rootView.findViewById(2131296551);
      if (ivClearTheCache == null) {
        break missingId;
      }

      missingId = "ivDeleteApkSettingIcon";
      SwitchCompat ivDeleteApkSettingIcon = (SwitchCompat) rootView.findViewById(2131296557);
      if (ivDeleteApkSettingIcon == null) {
        break missingId;
      }

      missingId = "ivDoubleChannelAccelerationCover";
      ImageView ivDoubleChannelAccelerationCover = (ImageView) rootView.findViewById(2131296558);
      if (ivDoubleChannelAccelerationCover == null) {
        break missingId;
      }

      missingId = "ivDoubleChannelAccelerationIcon";
      SwitchCompat ivDoubleChannelAccelerationIcon = (SwitchCompat) rootView.findViewById(2131296559);
      if (ivDoubleChannelAccelerationIcon == null) {
        break missingId;
      }

      missingId = "ivDualChannelAccelerate";
      ImageView ivDualChannelAccelerate = (ImageView) rootView.findViewById(2131296561);
      if (ivDualChannelAccelerate == null) {
        break missingId;
      }

      missingId = "ivMessageReminderSetting";
      ImageView ivMessageReminderSetting = (ImageView) rootView.findViewById(2131296566);
      if (ivMessageReminderSetting == null) {
        break missingId;
      }

      missingId = "rlAcceleratedStartGame";
      RelativeLayout rlAcceleratedStartGame = (RelativeLayout) rootView.findViewById(2131296743);
      if (rlAcceleratedStartGame == null) {
        break missingId;
      }

      missingId = "rlClearTheCache";
      RelativeLayout rlClearTheCache = (RelativeLayout) rootView.findViewById(2131296745);
      if (rlClearTheCache == null) {
        break missingId;
      }

      missingId = "rlDeleteApkSetting";
      RelativeLayout rlDeleteApkSetting = (RelativeLayout) rootView.findViewById(2131296746);
      if (rlDeleteApkSetting == null) {
        break missingId;
      }

      missingId = "rlDoubleChannelAccelerationIcon";
      RelativeLayout rlDoubleChannelAccelerationIcon = (RelativeLayout) rootView.findViewById(2131296747);
      if (rlDoubleChannelAccelerationIcon == null) {
        break missingId;
      }

      missingId = "rlDoubleChannelAccelerationSetting";
      RelativeLayout rlDoubleChannelAccelerationSetting = (RelativeLayout) rootView.findViewById(2131296748);
      if (rlDoubleChannelAccelerationSetting == null) {
        break missingId;
      }

      missingId = "rlMessageReminderSetting";
      RelativeLayout rlMessageReminderSetting = (RelativeLayout) rootView.findViewById(2131296751);
      if (rlMessageReminderSetting == null) {
        break missingId;
      }

      missingId = "titleBar";
      // A view with this ID that is not a TitleBar throws ClassCastException here, a failure
      // distinct from the null check below.
      TitleBar titleBar = (TitleBar) rootView.findViewById(2131296881);
      if (titleBar == null) {
        break missingId;
      }

      missingId = "tvAcceleratedStartGame";
      TextView tvAcceleratedStartGame = (TextView) rootView.findViewById(2131296900);
      if (tvAcceleratedStartGame == null) {
        break missingId;
      }

      missingId = "tvClearTheCache";
      TextView tvClearTheCache = (TextView) rootView.findViewById(2131296916);
      if (tvClearTheCache == null) {
        break missingId;
      }

      missingId = "tvClearTheCacheContent";
      TextView tvClearTheCacheContent = (TextView) rootView.findViewById(2131296917);
      if (tvClearTheCacheContent == null) {
        break missingId;
      }

      missingId = "tvDeleteApkSetting";
      TextView tvDeleteApkSetting = (TextView) rootView.findViewById(2131296923);
      if (tvDeleteApkSetting == null) {
        break missingId;
      }

      missingId = "tvDoubleChannelAccelerationTitle1";
      TextView tvDoubleChannelAccelerationTitle1 = (TextView) rootView.findViewById(2131296927);
      if (tvDoubleChannelAccelerationTitle1 == null) {
        break missingId;
      }

      missingId = "tvDoubleChannelAccelerationTitle2";
      TextView tvDoubleChannelAccelerationTitle2 = (TextView) rootView.findViewById(2131296928);
      if (tvDoubleChannelAccelerationTitle2 == null) {
        break missingId;
      }

      missingId = "tvMessageReminderSettingPrompt";
      TextView tvMessageReminderSettingPrompt = (TextView) rootView.findViewById(2131296938);
      if (tvMessageReminderSettingPrompt == null) {
        break missingId;
      }

      missingId = "tvMessageReminderSettingState";
      TextView tvMessageReminderSettingState = (TextView) rootView.findViewById(2131296939);
      if (tvMessageReminderSettingState == null) {
        break missingId;
      }

      missingId = "tvMessageReminderSettingTitle1";
      TextView tvMessageReminderSettingTitle1 = (TextView) rootView.findViewById(2131296940);
      if (tvMessageReminderSettingTitle1 == null) {
        break missingId;
      }

      missingId = "viewDivider";
      // Kept as a plain View, so any view type with this ID passes; only absence fails.
      View viewDivider = rootView.findViewById(2131297013);
      if (viewDivider == null) {
        break missingId;
      }

      missingId = "viewDivider2";
      View viewDivider2 = rootView.findViewById(2131297014);
      if (viewDivider2 == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the cast requires the layout root itself
      // to be a RelativeLayout.
      return new FragmentSettingBinding((RelativeLayout) rootView, btnLogout,
          ivAcceleratedStartGameIcon, ivClearTheCache, ivDeleteApkSettingIcon,
          ivDoubleChannelAccelerationCover, ivDoubleChannelAccelerationIcon,
          ivDualChannelAccelerate, ivMessageReminderSetting, rlAcceleratedStartGame,
          rlClearTheCache, rlDeleteApkSetting, rlDoubleChannelAccelerationIcon,
          rlDoubleChannelAccelerationSetting, rlMessageReminderSetting, titleBar,
          tvAcceleratedStartGame, tvClearTheCache, tvClearTheCacheContent, tvDeleteApkSetting,
          tvDoubleChannelAccelerationTitle1, tvDoubleChannelAccelerationTitle2,
          tvMessageReminderSettingPrompt, tvMessageReminderSettingState,
          tvMessageReminderSettingTitle1, viewDivider, viewDivider2);
    }
    // Reached only through a break, for example giving "Missing required view with ID: titleBar"
    // when titleBar is the first absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
