/*
 * Gives typed access to the views of the login layout, rooted at a ConstraintLayout. inflate reads
 * R.layout.fragment_login, attaches the result to a parent only on request, and hands it to bind.
 * bind resolves seventeen child IDs one after another and constructs the binding only when none is
 * missing; otherwise it throws a NullPointerException carrying the first absent name.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ImageView ivAgree;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvProtocol;

  @NonNull
  public final TextView tvSendCode;

  @NonNull
  public final View vAgree;

  @NonNull
  public final View vClearPhone;

  /**
   * Takes the root followed by the seventeen children in the order bind resolves them; bind passes
   * views it has already null-checked.
   */
  public FragmentLoginBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etCode,
      @NonNull EditText etPhone, @NonNull ImageView ivAgree, @NonNull ImageView ivClose,
      @NonNull TextView tvAnd, @NonNull TextView tvCountdown, @NonNull TextView tvLogin,
      @NonNull TextView tvPrivacy, @NonNull TextView tvProtocol, @NonNull TextView tvRead,
      @NonNull TextView tvSendCode, @NonNull View vAgree, @NonNull View vClearPhone,
      @NonNull View vCode, @NonNull View vCodeDivider, @NonNull View vPhone,
      @NonNull View vPhoneDivider) {
    this.rootView = rootView;
    this.etCode = etCode;
    this.etPhone = etPhone;
    this.ivAgree = ivAgree;
    this.ivClose = ivClose;
    this.tvCountdown = tvCountdown;
    this.tvLogin = tvLogin;
    this.tvPrivacy = tvPrivacy;
    this.tvProtocol = tvProtocol;
    this.tvSendCode = tvSendCode;
    this.vAgree = vAgree;
    this.vClearPhone = vClearPhone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; attaching through the inflater would
    // make it return the parent instead of the layout root that bind expects.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // With attachToParent true and a null parent this line throws NullPointerException, so callers
    // must supply a parent whenever they ask to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each lookup first records its view's name, so the first missing view is reported.
    String missingId;
    // Lookups stop at the first null: if both etCode and vCode are absent, the search ends at
    // etCode, and only etCode appears in the message.
    missingId: {
      missingId = "etCode";
      EditText etCode = rootView.findViewById(R.id.etCode);
      if (etCode == null) {
        break missingId;
      }

      missingId = "etPhone";
      EditText etPhone = rootView.findViewById(R.id.etPhone);
      if (etPhone == null) {
        break missingId;
      }

      missingId = "ivAgree";
      ImageView ivAgree = rootView.findViewById(R.id.ivAgree);
      if (ivAgree == null) {
        break missingId;
      }

      missingId = "ivClose";
      ImageView ivClose = rootView.findViewById(R.id.ivClose);
      if (ivClose == null) {
        break missingId;
      }

      missingId = "tvAnd";
      TextView tvAnd = rootView.findViewById(R.id.tvAnd);
      if (tvAnd == null) {
        break missingId;
      }

      missingId = "tvCountdown";
      TextView tvCountdown = rootView.findViewById(R.id.tvCountdown);
      if (tvCountdown == null) {
        break missingId;
      }

      missingId = "tvLogin";
      TextView tvLogin = rootView.findViewById(R.id.tvLogin);
      if (tvLogin == null) {
        break missingId;
      }

      missingId = "tvPrivacy";
      TextView tvPrivacy = rootView.findViewById(R.id.tvPrivacy);
      if (tvPrivacy == null) {
        break missingId;
      }

      missingId = "tvProtocol";
      TextView tvProtocol = rootView.findViewById(R.id.tvProtocol);
      if (tvProtocol == null) {
        break missingId;
      }

      missingId = "tvRead";
      TextView tvRead = rootView.findViewById(R.id.tvRead);
      if (tvRead == null) {
        break missingId;
      }

      missingId = "tvSendCode";
      TextView tvSendCode = rootView.findViewById(R.id.tvSendCode);
      if (tvSendCode == null) {
        break missingId;
      }

      missingId = "vAgree";
      View vAgree = rootView.findViewById(R.id.vAgree);
      if (vAgree == null) {
        break missingId;
      }

      missingId = "vClearPhone";
      View vClearPhone = rootView.findViewById(R.id.vClearPhone);
      if (vClearPhone == null) {
        break missingId;
      }

      missingId = "vCode";
      View vCode = rootView.findViewById(R.id.vCode);
      if (vCode == null) {
        break missingId;
      }

      missingId = "vCodeDivider";
      View vCodeDivider = rootView.findViewById(R.id.vCodeDivider);
      if (vCodeDivider == null) {
        break missingId;
      }

      missingId = "vPhone";
      View vPhone = rootView.findViewById(R.id.vPhone);
      if (vPhone == null) {
        break missingId;
      }

      missingId = "vPhoneDivider";
      View vPhoneDivider = rootView.findViewById(R.id.vPhoneDivider);
      if (vPhoneDivider == null) {
        break missingId;
      }

      // Casting to ConstraintLayout assumes the layout root is one; calling bind on a view of
      // another type throws ClassCastException only at this point.
      return new FragmentLoginBinding((ConstraintLayout) rootView, etCode, etPhone, ivAgree,
          ivClose, tvAnd, tvCountdown, tvLogin, tvPrivacy, tvProtocol, tvRead, tvSendCode, vAgree,
          vClearPhone, vCode, vCodeDivider, vPhone, vPhoneDivider);
    }
    // For a missing tvSendCode, with every earlier view present, the message is Missing required
    // view with ID: tvSendCode.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
