/*
 * Binds the fragment_network_checked layout and exposes its chart, status and instruction texts,
 * buttons, indicator dots and three accelerate views as typed fields. inflate builds the tree, and
 * bind resolves nineteen ids under the root, stopping at the first missing one with a
 * NullPointerException that names it. Four containers (rlBottomBar, rlNetworkCheck,
 * rlNetworkCheckChart and rlNetworkInstruct) are required by bind and passed to the constructor
 * but not stored. The binding therefore exposes fifteen views plus the root.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.LineChart;
import com.velnelin.fastkitty.view.DataAccelerateView;
import com.velnelin.fastkitty.view.WifiAccelerateView;
import com.velnelin.fastkitty.view.WifiAndDataAccelerateView;
import com.velnelin.traceroute.R;

public final class FragmentNetworkCheckedBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Declared as plain View, so callers get only View methods on this field unless they cast it.
   */
  @NonNull
  public final View greendotNetworkCheckView;

  @NonNull
  public final ImageView ivNetworkInstruct;

  @NonNull
  public final ImageView ivQAndA;

  @NonNull
  public final LineChart lineChart;

  @NonNull
  public final RelativeLayout networkChecked;

  @NonNull
  public final View reddotNetworkCheckView;

  @NonNull
  public final Button retestBtn;

  @NonNull
  public final Button startGameBtn;

  @NonNull
  public final TextView tvNetworkInstruct;

  @NonNull
  public final TextView tvNetworkStatusTip;

  @NonNull
  public final TextView tvQAndA;

  @NonNull
  public final DataAccelerateView viewData;

  @NonNull
  public final View viewNetworkInstruct;

  @NonNull
  public final WifiAccelerateView viewWifi;

  @NonNull
  public final WifiAndDataAccelerateView viewWifiAndData;

  public FragmentNetworkCheckedBinding(@NonNull RelativeLayout rootView,
      @NonNull View greendotNetworkCheckView, @NonNull ImageView ivNetworkInstruct,
      @NonNull ImageView ivQAndA, @NonNull LineChart lineChart,
      @NonNull RelativeLayout networkChecked, @NonNull View reddotNetworkCheckView,
      @NonNull Button retestBtn, @NonNull RelativeLayout rlBottomBar,
      @NonNull CardView rlNetworkCheck, @NonNull CardView rlNetworkCheckChart,
      @NonNull RelativeLayout rlNetworkInstruct, @NonNull Button startGameBtn,
      @NonNull TextView tvNetworkInstruct, @NonNull TextView tvNetworkStatusTip,
      @NonNull TextView tvQAndA, @NonNull DataAccelerateView viewData,
      @NonNull View viewNetworkInstruct, @NonNull WifiAccelerateView viewWifi,
      @NonNull WifiAndDataAccelerateView viewWifiAndData) {
    this.rootView = rootView;
    this.greendotNetworkCheckView = greendotNetworkCheckView;
    this.ivNetworkInstruct = ivNetworkInstruct;
    this.ivQAndA = ivQAndA;
    this.lineChart = lineChart;
    this.networkChecked = networkChecked;
    this.reddotNetworkCheckView = reddotNetworkCheckView;
    this.retestBtn = retestBtn;
    this.startGameBtn = startGameBtn;
    this.tvNetworkInstruct = tvNetworkInstruct;
    this.tvNetworkStatusTip = tvNetworkStatusTip;
    this.tvQAndA = tvQAndA;
    this.viewData = viewData;
    this.viewNetworkInstruct = viewNetworkInstruct;
    this.viewWifi = viewWifi;
    this.viewWifiAndData = viewWifiAndData;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNetworkCheckedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no parent layout params and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNetworkCheckedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned view stays the RelativeLayout root that bind
    // casts. addView attaches it afterwards, and a null parent combined with attachToParent true
    // throws there.
    View root = inflater.inflate(R.layout.fragment_network_checked, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNetworkCheckedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    String missingId;
    // The label lets every lookup exit to a single throw: a failed check stores its name and
    // breaks. For example, a layout that has all earlier ids but lacks rl_bottom_bar reports
    // rlBottomBar, even if later ids are missing too.
    missingId: {
      // findViewById searches rootView and all its descendants, so views nested at any depth
      // resolve here.
      View greendotNetworkCheckView = rootView.findViewById(R.id.greendot_network_check_view);
      if (greendotNetworkCheckView == null) {
        missingId = "greendotNetworkCheckView";
        break missingId;
      }

      ImageView ivNetworkInstruct = rootView.findViewById(R.id.iv_network_instruct);
      if (ivNetworkInstruct == null) {
        missingId = "ivNetworkInstruct";
        break missingId;
      }

      ImageView ivQAndA = rootView.findViewById(2131296541);
      if (ivQAndA == null) {
        missingId = "ivQAndA";
        break missingId;
      }

      // The result of findViewById is cast to the declared type on assignment. A view of another
      // class under this id therefore fails with ClassCastException rather than the missing-id
      // exception.
      LineChart lineChart = rootView.findViewById(R.id.lineChart);
      if (lineChart == null) {
        missingId = "lineChart";
        break missingId;
      }

      RelativeLayout networkChecked = rootView.findViewById(R.id.network_checked);
      if (networkChecked == null) {
        missingId = "networkChecked";
        break missingId;
      }

      View reddotNetworkCheckView = rootView.findViewById(R.id.reddot_network_check_view);
      if (reddotNetworkCheckView == null) {
        missingId = "reddotNetworkCheckView";
        break missingId;
      }

      Button retestBtn = rootView.findViewById(R.id.retest_btn);
      if (retestBtn == null) {
        missingId = "retestBtn";
        break missingId;
      }

      // rlBottomBar and the three container lookups after it are presence checks only: their views
      // reach the constructor but no field.
      RelativeLayout rlBottomBar = rootView.findViewById(R.id.rl_bottom_bar);
      if (rlBottomBar == null) {
        missingId = "rlBottomBar";
        break missingId;
      }

      CardView rlNetworkCheck = rootView.findViewById(R.id.rl_network_check);
      if (rlNetworkCheck == null) {
        missingId = "rlNetworkCheck";
        break missingId;
      }

      CardView rlNetworkCheckChart = rootView.findViewById(R.id.rl_network_check_chart);
      if (rlNetworkCheckChart == null) {
        missingId = "rlNetworkCheckChart";
        break missingId;
      }

      RelativeLayout rlNetworkInstruct = rootView.findViewById(R.id.rl_network_instruct);
      if (rlNetworkInstruct == null) {
        missingId = "rlNetworkInstruct";
        break missingId;
      }

      Button startGameBtn = rootView.findViewById(R.id.start_game_btn);
      if (startGameBtn == null) {
        missingId = "startGameBtn";
        break missingId;
      }

      TextView tvNetworkInstruct = rootView.findViewById(R.id.tv_network_instruct);
      if (tvNetworkInstruct == null) {
        missingId = "tvNetworkInstruct";
        break missingId;
      }

      TextView tvNetworkStatusTip = rootView.findViewById(R.id.tv_network_status_tip);
      if (tvNetworkStatusTip == null) {
        missingId = "tvNetworkStatusTip";
        break missingId;
      }

      TextView tvQAndA = rootView.findViewById(2131296899);
      if (tvQAndA == null) {
        missingId = "tvQAndA";
        break missingId;
      }

      DataAccelerateView viewData = rootView.findViewById(R.id.view_data);
      if (viewData == null) {
        missingId = "viewData";
        break missingId;
      }

      View viewNetworkInstruct = rootView.findViewById(R.id.view_network_instruct);
      if (viewNetworkInstruct == null) {
        missingId = "viewNetworkInstruct";
        break missingId;
      }

      WifiAccelerateView viewWifi = rootView.findViewById(R.id.view_wifi);
      if (viewWifi == null) {
        missingId = "viewWifi";
        break missingId;
      }

      WifiAndDataAccelerateView viewWifiAndData = rootView.findViewById(R.id.view_wifi_and_data);
      if (viewWifiAndData == null) {
        missingId = "viewWifiAndData";
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Several adjacent parameters share
      // a type (View, RelativeLayout, CardView, TextView), so swapping two of them would still
      // compile while binding the wrong views.
      return new FragmentNetworkCheckedBinding((RelativeLayout) rootView, greendotNetworkCheckView,
          ivNetworkInstruct, ivQAndA, lineChart, networkChecked, reddotNetworkCheckView, retestBtn,
          rlBottomBar, rlNetworkCheck, rlNetworkCheckChart, rlNetworkInstruct, startGameBtn,
          tvNetworkInstruct, tvNetworkStatusTip, tvQAndA, viewData, viewNetworkInstruct, viewWifi,
          viewWifiAndData);
    }
    // Reached only through a break, so missingId is always assigned here. The message carries the
    // camel-case name, not the resource id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
