/*
 * Collects the views of R.layout.fragment_me, whose root is a ScrollView, into a single object.
 * inflate may attach the root to a parent and then calls bind. bind resolves twenty-six child IDs
 * in order and builds the binding only if all of them exist; otherwise it throws with the first
 * missing name. Callers read the views through the public fields and take the root from getRoot.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

public final class FragmentMeBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final View reddotMessageView;

  @NonNull
  public final View reddotSettingView;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final View vAboutItem;

  @NonNull
  public final View vFeedbackItem;

  @NonNull
  public final View vLoginArea;

  @NonNull
  public final View vMessageItem;

  @NonNull
  public final View vQuestionItem;

  @NonNull
  public final View vSettingItem;

  /**
   * Takes the root and then the twenty-six children in bind's lookup order; two swapped arguments
   * of the same declared type would still compile, so this parameter order and the argument order
   * in bind's return must stay aligned.
   */
  public FragmentMeBinding(@NonNull ScrollView rootView, @NonNull View contentBg,
      @NonNull ImageView ivAbout, @NonNull ImageView ivAvatar, @NonNull ImageView ivFeedback,
      @NonNull ImageView ivMessage, @NonNull ImageView ivMessageEnterIcon,
      @NonNull ImageView ivQuestion, @NonNull ImageView ivSetting,
      @NonNull ImageView ivSettingEnterIcon, @NonNull TextView proxy, @NonNull EditText proxyHost,
      @NonNull EditText proxyPort, @NonNull View reddotMessageView,
      @NonNull View reddotSettingView, @NonNull TextView showByteCount, @NonNull View topBg,
      @NonNull TextView tvAccount, @NonNull TextView tvLogout, @NonNull TextView tvServerMode,
      @NonNull TextView tvTip, @NonNull View vAboutItem, @NonNull View vFeedbackItem,
      @NonNull View vLoginArea, @NonNull View vMessageItem, @NonNull View vQuestionItem,
      @NonNull View vSettingItem) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.reddotMessageView = reddotMessageView;
    this.reddotSettingView = reddotSettingView;
    this.tvAccount = tvAccount;
    this.tvLogout = tvLogout;
    this.tvTip = tvTip;
    this.vAboutItem = vAboutItem;
    this.vFeedbackItem = vFeedbackItem;
    this.vLoginArea = vLoginArea;
    this.vMessageItem = vMessageItem;
    this.vQuestionItem = vQuestionItem;
    this.vSettingItem = vSettingItem;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value the ScrollView root rather than parent;
    // parent, when non-null, is still used to create layout params for that root.
    View root = inflater.inflate(R.layout.fragment_me, parent, false);
    // attachToParent true with a null parent throws NullPointerException from addView before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeBinding bind(@NonNull View rootView) {
    // Each lookup first records its view's name, so the first missing view is reported.
    String missingId;
    // A break from any lookup leaves this block and falls through to the throw; the return inside
    // is reached only after all twenty-six views are found.
    missingId: {
      missingId = "contentBg";
      View contentBg = rootView.findViewById(R.id.contentBg);
      if (contentBg == null) {
        break missingId;
      }

      missingId = "ivAbout";
      ImageView ivAbout = rootView.findViewById(R.id.ivAbout);
      if (ivAbout == null) {
        break missingId;
      }

      missingId = "ivAvatar";
      ImageView ivAvatar = rootView.findViewById(R.id.ivAvatar);
      if (ivAvatar == null) {
        break missingId;
      }

      missingId = "ivFeedback";
      ImageView ivFeedback = rootView.findViewById(R.id.ivFeedback);
      if (ivFeedback == null) {
        break missingId;
      }

      missingId = "ivMessage";
      ImageView ivMessage = rootView.findViewById(R.id.ivMessage);
      if (ivMessage == null) {
        break missingId;
      }

      missingId = "ivMessageEnterIcon";
      ImageView ivMessageEnterIcon = rootView.findViewById(R.id.ivMessageEnterIcon);
      if (ivMessageEnterIcon == null) {
        break missingId;
      }

      missingId = "ivQuestion";
      ImageView ivQuestion = rootView.findViewById(R.id.ivQuestion);
      if (ivQuestion == null) {
        break missingId;
      }

      missingId = "ivSetting";
      ImageView ivSetting = rootView.findViewById(R.id.ivSetting);
      if (ivSetting == null) {
        break missingId;
      }

      missingId = "ivSettingEnterIcon";
      ImageView ivSettingEnterIcon = rootView.findViewById(R.id.ivSettingEnterIcon);
      if (ivSettingEnterIcon == null) {
        break missingId;
      }

      missingId = "proxy";
      TextView proxy = rootView.findViewById(R.id.proxy);
      if (proxy == null) {
        break missingId;
      }

      // Here the reported name and the resource name differ: R.id.proxy_host is recorded as
      // proxyHost, so a missing view yields Missing required view with ID: proxyHost; the same
      // mapping applies to proxy_port as proxyPort and show_byte_count as showByteCount.
      missingId = "proxyHost";
      EditText proxyHost = rootView.findViewById(R.id.proxy_host);
      if (proxyHost == null) {
        break missingId;
      }

      missingId = "proxyPort";
      EditText proxyPort = rootView.findViewById(R.id.proxy_port);
      if (proxyPort == null) {
        break missingId;
      }

      missingId = "reddotMessageView";
      View reddotMessageView = rootView.findViewById(R.id.reddotMessageView);
      if (reddotMessageView == null) {
        break missingId;
      }

      missingId = "reddotSettingView";
      View reddotSettingView = rootView.findViewById(R.id.reddotSettingView);
      if (reddotSettingView == null) {
        break missingId;
      }

      missingId = "showByteCount";
      TextView showByteCount = rootView.findViewById(R.id.show_byte_count);
      if (showByteCount == null) {
        break missingId;
      }

      missingId = "topBg";
      View topBg = rootView.findViewById(R.id.topBg);
      if (topBg == null) {
        break missingId;
      }

      missingId = "tvAccount";
      TextView tvAccount = rootView.findViewById(R.id.tvAccount);
      if (tvAccount == null) {
        break missingId;
      }

      missingId = "tvLogout";
      TextView tvLogout = rootView.findViewById(R.id.tvLogout);
      if (tvLogout == null) {
        break missingId;
      }

      missingId = "tvServerMode";
      TextView tvServerMode = rootView.findViewById(R.id.tvServerMode);
      if (tvServerMode == null) {
        break missingId;
      }

      missingId = "tvTip";
      TextView tvTip = rootView.findViewById(R.id.tvTip);
      if (tvTip == null) {
        break missingId;
      }

      missingId = "vAboutItem";
      View vAboutItem = rootView.findViewById(R.id.vAboutItem);
      if (vAboutItem == null) {
        break missingId;
      }

      missingId = "vFeedbackItem";
      View vFeedbackItem = rootView.findViewById(R.id.vFeedbackItem);
      if (vFeedbackItem == null) {
        break missingId;
      }

      missingId = "vLoginArea";
      View vLoginArea = rootView.findViewById(R.id.vLoginArea);
      if (vLoginArea == null) {
        break missingId;
      }

      missingId = "vMessageItem";
      View vMessageItem = rootView.findViewById(R.id.vMessageItem);
      if (vMessageItem == null) {
        break missingId;
      }

      missingId = "vQuestionItem";
      View vQuestionItem = rootView.findViewById(R.id.vQuestionItem);
      if (vQuestionItem == null) {
        break missingId;
      }

      missingId = "vSettingItem";
      View vSettingItem = rootView.findViewById(R.id.vSettingItem);
      if (vSettingItem == null) {
        break missingId;
      }

      // The cast requires a ScrollView root; a view of another type passed to bind fails here with
      // ClassCastException even though every lookup succeeded.
      return new FragmentMeBinding((ScrollView) rootView, contentBg, ivAbout, ivAvatar, ivFeedback,
          ivMessage, ivMessageEnterIcon, ivQuestion, ivSetting, ivSettingEnterIcon, proxy,
          proxyHost, proxyPort, reddotMessageView, reddotSettingView, showByteCount, topBg,
          tvAccount, tvLogout, tvServerMode, tvTip, vAboutItem, vFeedbackItem, vLoginArea,
          vMessageItem, vQuestionItem, vSettingItem);
    }
    // missingId is always assigned before each break, so the message names exactly the lookup that
    // returned null, for example vSettingItem when only that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
