/*
 * Binds the discover screen layout: a ConstraintLayout root holding a download icon, a content
 * LinearLayout, a MagicIndicator, a red-dot view, an input background view and a ViewPager, among
 * other required children. inflate inflates R.layout.fragment_discover and passes the root to
 * bind, which looks up nine children in a fixed order and throws a NullPointerException naming the
 * first one missing. Any linking between the indicator and the pager is left to the caller.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.velnelin.traceroute.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class FragmentDiscoverBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDownloadIcon;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final MagicIndicator magicIndicator;

  /**
   * Fields typed as plain View accept any view class under their id, so reddotView and
   * inputBackgroundView impose no widget type on the layout.
   */
  @NonNull
  public final View reddotView;

  /**
   * Found under the layout name vInputBg, which is the name error messages report for it.
   */
  @NonNull
  public final View inputBackgroundView;

  @NonNull
  public final ViewPager viewPager;

  public FragmentDiscoverBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivDownloadIcon, @NonNull ImageView ivSearch,
      @NonNull LinearLayout llContent, @NonNull MagicIndicator magicIndicator,
      @NonNull View reddotView, @NonNull TextView tvSearchGame, @NonNull TextView tvTitle,
      @NonNull View inputBackgroundView, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.ivDownloadIcon = ivDownloadIcon;
    this.llContent = llContent;
    this.magicIndicator = magicIndicator;
    this.reddotView = reddotView;
    this.inputBackgroundView = inputBackgroundView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent's LayoutParams apply; attachToParent then adds the root
    // itself and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_discover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each failed lookup stores its layout name and breaks out of the labeled block; for example, a
   * layout with every view except viewPager passes eight lookups and fails with Missing required
   * view with ID: viewPager.
   */
  @NonNull
  public static FragmentDiscoverBinding bind(@NonNull View rootView) {
    int id;
    String missingId;
    missingId: {
      id = 2131296560;
      ImageView ivDownloadIcon = rootView.findViewById(id);
      if (ivDownloadIcon == null) {
        missingId = "ivDownloadIcon";
        break missingId;
      }

      id = 2131296574;
      ImageView ivSearch = rootView.findViewById(id);
      if (ivSearch == null) {
        missingId = "ivSearch";
        break missingId;
      }

      id = 2131296599;
      LinearLayout llContent = rootView.findViewById(id);
      if (llContent == null) {
        missingId = "llContent";
        break missingId;
      }

      id = 2131296610;
      MagicIndicator magicIndicator = rootView.findViewById(id);
      if (magicIndicator == null) {
        missingId = "magicIndicator";
        break missingId;
      }

      id = 2131296731;
      View reddotView = rootView.findViewById(id);
      if (reddotView == null) {
        missingId = "reddotView";
        break missingId;
      }

      id = 2131296965;
      TextView tvSearchGame = rootView.findViewById(id);
      if (tvSearchGame == null) {
        missingId = "tvSearchGame";
        break missingId;
      }

      id = 2131296974;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        missingId = "tvTitle";
        break missingId;
      }

      id = 2131296998;
      View inputBackgroundView = rootView.findViewById(id);
      if (inputBackgroundView == null) {
        missingId = "vInputBg";
        break missingId;
      }

      id = 2131297020;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        missingId = "viewPager";
        break missingId;
      }

      // Reached only when all nine lookups succeeded; casting the root to ConstraintLayout throws
      // ClassCastException for any other root type.
      return new FragmentDiscoverBinding((ConstraintLayout) rootView, ivDownloadIcon, ivSearch,
          llContent, magicIndicator, reddotView, tvSearchGame, tvTitle, inputBackgroundView,
          viewPager);
    }
    // Only reached by a break, with missingId set by the failing lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
