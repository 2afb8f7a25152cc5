/*
 * Binds the fragment_network_check_error layout: a ScrollView root holding four icons, a card, two
 * text views and a retest button. inflate builds the tree and passes it to bind, which resolves
 * eight ids in a fixed order and throws a NullPointerException naming the first one not found. The
 * binding keeps only the root and retestBtn, but bind still requires the other seven views to be
 * present.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.velnelin.traceroute.R;

public final class FragmentNetworkCheckErrorBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final Button retestBtn;

  public FragmentNetworkCheckErrorBinding(@NonNull ScrollView rootView,
      @NonNull ImageView iv4g, @NonNull ImageView ivPhone, @NonNull ImageView ivServer,
      @NonNull ImageView ivWifi, @NonNull Button retestBtn, @NonNull CardView rlNetworkCheck,
      @NonNull TextView tvNetworkCheckError, @NonNull TextView tvNetworkCheckError2) {
    this.rootView = rootView;
    this.retestBtn = retestBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNetworkCheckErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without parent layout params and left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNetworkCheckErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView after inflation rather than passed to inflate. Passing
    // it would make inflate return the parent instead of the ScrollView root that bind casts.
    // Calling with true and a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_network_check_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNetworkCheckErrorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    String missingId;
    // Any break skips the constructor call and lands on the throw, so the exception names only the
    // first missing view. For example, when iv_4g exists but iv_phone does not, the message names
    // ivPhone even if later ids are also absent.
    missingId: {
      ImageView iv4g = rootView.findViewById(R.id.iv_4g);
      if (iv4g == null) {
        missingId = "iv4g";
        break missingId;
      }

      ImageView ivPhone = rootView.findViewById(R.id.iv_phone);
      if (ivPhone == null) {
        missingId = "ivPhone";
        break missingId;
      }

      ImageView ivServer = rootView.findViewById(R.id.iv_server);
      if (ivServer == null) {
        missingId = "ivServer";
        break missingId;
      }

      ImageView ivWifi = rootView.findViewById(R.id.iv_wifi);
      if (ivWifi == null) {
        missingId = "ivWifi";
        break missingId;
      }

      Button retestBtn = rootView.findViewById(R.id.retest_btn);
      if (retestBtn == null) {
        missingId = "retestBtn";
        break missingId;
      }

      CardView rlNetworkCheck = rootView.findViewById(R.id.rl_network_check);
      if (rlNetworkCheck == null) {
        missingId = "rlNetworkCheck";
        break missingId;
      }

      TextView tvNetworkCheckError = rootView.findViewById(R.id.tv_network_check_error);
      if (tvNetworkCheckError == null) {
        missingId = "tvNetworkCheckError";
        break missingId;
      }

      TextView tvNetworkCheckError2 = rootView.findViewById(R.id.tv_network_check_error2);
      if (tvNetworkCheckError2 == null) {
        missingId = "tvNetworkCheckError2";
        break missingId;
      }

      // The ScrollView cast holds only if bind receives this layout's root; a root of another type
      // throws ClassCastException instead of the missing-id exception.
      return new FragmentNetworkCheckErrorBinding((ScrollView) rootView, iv4g, ivPhone, ivServer,
          ivWifi, retestBtn, rlNetworkCheck, tvNetworkCheckError, tvNetworkCheckError2);
    }
    // Only a break reaches this line, so missingId always holds the camel-case name recorded at
    // the failing check.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
