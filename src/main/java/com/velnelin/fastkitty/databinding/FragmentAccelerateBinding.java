/*
 * Holds typed references to the views of the accelerate screen layout, so callers reach them as
 * fields instead of repeated lookups. Callers get an instance through inflate, which inflates
 * R.layout.fragment_accelerate and hands the root to bind, or they call bind directly on a view
 * tree they already inflated. bind looks up each child by id in a fixed order and builds the
 * object only when all of them are present; otherwise it throws a NullPointerException naming the
 * first missing view. Once built, the object only exposes the found views and the root.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.view.RoundRelativeLayout;
import com.velnelin.fastkitty.widget.TitleBar;
import com.velnelin.traceroute.R;
import com.zjl.acceleratorloading.LoadingView;

/**
 * Every field is final and set once in the constructor, so an instance always refers to the view
 * tree it was bound to; a new inflation needs a new instance.
 */
public final class FragmentAccelerateBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the passed view to
   * ConstraintLayout, so the layout's top element must be one.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Looked up under R.id.accelerate, so error messages call this view accelerate rather than
   * accelerateLayout.
   */
  @NonNull
  public final ConstraintLayout accelerateLayout;

  @NonNull
  public final TextView accelerateChannel;

  @NonNull
  public final LoadingView accelerateStateView;

  @NonNull
  public final TextView accelerateTimeView;

  /**
   * Error messages refer to this view as clNetworkCheck, which is its layout id name rather than
   * the field name.
   */
  @NonNull
  public final ConstraintLayout networkCheckLayout;

  /**
   * A ConstraintLayout Group changes the visibility of every view it references, so one call can
   * show or hide a whole state block; the same holds for the other Group fields.
   */
  @NonNull
  public final Group connectedButtonGroup;

  @NonNull
  public final Group connectedGroup;

  @NonNull
  public final TextView connectingTip;

  @NonNull
  public final TextView delayView;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final Group networkErrorGroup;

  @NonNull
  public final Group noVpnGroup;

  /**
   * Reported as reconnectBtn when missing; likewise setVpnBtn, startGameBtn and stopBtn for the
   * other buttons.
   */
  @NonNull
  public final Button reconnectButton;

  @NonNull
  public final Button setVpnButton;

  @NonNull
  public final Button startGameButton;

  @NonNull
  public final Button stopButton;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView upView;

  @NonNull
  public final Group vpnOccupiedGroup;

  public FragmentAccelerateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout accelerateLayout, @NonNull TextView accelerateChannel,
      @NonNull LoadingView accelerateStateView, @NonNull TextView accelerateTimeView,
      @NonNull Guideline bottomGuideline, @NonNull ConstraintLayout networkCheckLayout,
      @NonNull Group connectedButtonGroup, @NonNull Group connectedGroup,
      @NonNull TextView connectingTip, @NonNull TextView delayView,
      @NonNull ProgressBar downloadProgress, @NonNull ImageView upIcon, @NonNull TextView loseView,
      @NonNull Group networkErrorGroup, @NonNull TextView networkErrorTip,
      @NonNull TextView networkErrorTitle, @NonNull Group noVpnGroup, @NonNull TextView noVpnTitle,
      @NonNull Button reconnectButton, @NonNull RoundRelativeLayout downloadProgressLayout,
      @NonNull Button setVpnButton, @NonNull Button startGameButton,
      @NonNull ConstraintLayout stateTipView, @NonNull Button stopButton,
      @NonNull TextView tipDelay, @NonNull TextView tipLose, @NonNull TextView tipNoVpn,
      @NonNull TextView tipUp, @NonNull TitleBar titleBar, @NonNull TextView networkTestText,
      @NonNull TextView upView, @NonNull Group vpnOccupiedGroup, @NonNull TextView vpnOccupiedTip,
      @NonNull TextView vpnOccupiedTitle) {
    this.rootView = rootView;
    this.accelerateLayout = accelerateLayout;
    this.accelerateChannel = accelerateChannel;
    this.accelerateStateView = accelerateStateView;
    this.accelerateTimeView = accelerateTimeView;
    this.networkCheckLayout = networkCheckLayout;
    this.connectedButtonGroup = connectedButtonGroup;
    this.connectedGroup = connectedGroup;
    this.connectingTip = connectingTip;
    this.delayView = delayView;
    this.downloadProgress = downloadProgress;
    this.networkErrorGroup = networkErrorGroup;
    this.noVpnGroup = noVpnGroup;
    this.reconnectButton = reconnectButton;
    this.setVpnButton = setVpnButton;
    this.startGameButton = startGameButton;
    this.stopButton = stopButton;
    this.titleBar = titleBar;
    this.upView = upView;
    this.vpnOccupiedGroup = vpnOccupiedGroup;
  }

  /**
   * Satisfies ViewBinding by returning the same ConstraintLayout that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching, so the root gets no parent-derived layout params
   * until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentAccelerateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccelerateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested, so parent only supplies
    // LayoutParams here; the add happens below, after inflation has finished.
    View root = inflater.inflate(R.layout.fragment_accelerate, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then parent must be non-null because addView is
      // called on it directly.
      parent.addView(root);
    }
    // Resolves the children of the freshly inflated root, so a layout missing any required id
    // fails here rather than later at use.
    return bind(root);
  }

  /**
   * Works on a root inflated elsewhere, such as a fragment's view, and returns a binding only if
   * all thirty-four child lookups succeed.
   */
  @NonNull
  public static FragmentAccelerateBinding bind(@NonNull View rootView) {
    int id;
    // missingId is assigned only by a failed lookup and read only by the throw at the end.
    String missingId;
    // Labeled block: every failed lookup breaks out of it, skipping the remaining lookups and the
    // return, so control reaches the throw only on failure. For example, if delayView were absent,
    // the nine earlier lookups would succeed, missingId would become delayView and the message
    // would read Missing required view with ID: delayView.
    missingId: {
      id = R.id.accelerate;
      ConstraintLayout accelerateLayout = rootView.findViewById(id);
      if (accelerateLayout == null) {
        missingId = "accelerate";
        break missingId;
      }

      id = 2131296272;
      TextView accelerateChannel = rootView.findViewById(id);
      if (accelerateChannel == null) {
        missingId = "accelerateChannel";
        break missingId;
      }

      id = 2131296273;
      LoadingView accelerateStateView = rootView.findViewById(id);
      if (accelerateStateView == null) {
        missingId = "accelerateStateView";
        break missingId;
      }

      id = 2131296274;
      TextView accelerateTimeView = rootView.findViewById(id);
      if (accelerateTimeView == null) {
        missingId = "accelerateTimeView";
        break missingId;
      }

      id = 2131296352;
      // Required like every other lookup: a layout without this guideline makes bind throw.
      Guideline bottomGuideline = rootView.findViewById(id);
      if (bottomGuideline == null) {
        missingId = "bottomGuideline";
        break missingId;
      }

      id = 2131296383;
      ConstraintLayout networkCheckLayout = rootView.findViewById(id);
      if (networkCheckLayout == null) {
        missingId = "clNetworkCheck";
        break missingId;
      }

      id = 2131296396;
      Group connectedButtonGroup = rootView.findViewById(id);
      if (connectedButtonGroup == null) {
        missingId = "connectedButtonGroup";
        break missingId;
      }

      id = 2131296397;
      Group connectedGroup = rootView.findViewById(id);
      if (connectedGroup == null) {
        missingId = "connectedGroup";
        break missingId;
      }

      id = 2131296398;
      TextView connectingTip = rootView.findViewById(id);
      if (connectingTip == null) {
        missingId = "connectingTip";
        break missingId;
      }

      id = 2131296438;
      TextView delayView = rootView.findViewById(id);
      if (delayView == null) {
        missingId = "delayView";
        break missingId;
      }

      id = 2131296458;
      ProgressBar downloadProgress = rootView.findViewById(id);
      if (downloadProgress == null) {
        missingId = "downloadProgress";
        break missingId;
      }

      id = 2131296524;
      ImageView upIcon = rootView.findViewById(id);
      if (upIcon == null) {
        // Reported by its layout name icUp, which differs from the name upIcon, so searching logs
        // for upIcon would not find the failure.
        missingId = "icUp";
        break missingId;
      }

      id = 2131296604;
      TextView loseView = rootView.findViewById(id);
      if (loseView == null) {
        missingId = "loseView";
        break missingId;
      }

      id = 2131296676;
      Group networkErrorGroup = rootView.findViewById(id);
      if (networkErrorGroup == null) {
        missingId = "networkErrorGroup";
        break missingId;
      }

      id = 2131296677;
      TextView networkErrorTip = rootView.findViewById(id);
      if (networkErrorTip == null) {
        missingId = "networkErrorTip";
        break missingId;
      }

      id = 2131296678;
      TextView networkErrorTitle = rootView.findViewById(id);
      if (networkErrorTitle == null) {
        missingId = "networkErrorTitle";
        break missingId;
      }

      id = 2131296681;
      Group noVpnGroup = rootView.findViewById(id);
      if (noVpnGroup == null) {
        missingId = "noVpnGroup";
        break missingId;
      }

      id = 2131296682;
      TextView noVpnTitle = rootView.findViewById(id);
      if (noVpnTitle == null) {
        missingId = "noVpnTitle";
        break missingId;
      }

      id = 2131296724;
      Button reconnectButton = rootView.findViewById(id);
      if (reconnectButton == null) {
        missingId = "reconnectBtn";
        break missingId;
      }

      id = 2131296750;
      // findViewById's generic result is assigned to RoundRelativeLayout without a check, so a
      // view of another type under this id fails with ClassCastException at this assignment.
      RoundRelativeLayout downloadProgressLayout = rootView.findViewById(id);
      if (downloadProgressLayout == null) {
        missingId = "rlDownloadProgress";
        break missingId;
      }

      id = 2131296791;
      Button setVpnButton = rootView.findViewById(id);
      if (setVpnButton == null) {
        missingId = "setVpnBtn";
        break missingId;
      }

      id = 2131296826;
      Button startGameButton = rootView.findViewById(id);
      if (startGameButton == null) {
        missingId = "startGameBtn";
        break missingId;
      }

      id = 2131296827;
      ConstraintLayout stateTipView = rootView.findViewById(id);
      if (stateTipView == null) {
        missingId = "stateTipView";
        break missingId;
      }

      id = 2131296832;
      Button stopButton = rootView.findViewById(id);
      if (stopButton == null) {
        missingId = "stopBtn";
        break missingId;
      }

      id = 2131296874;
      TextView tipDelay = rootView.findViewById(id);
      if (tipDelay == null) {
        missingId = "tipDelay";
        break missingId;
      }

      id = 2131296875;
      TextView tipLose = rootView.findViewById(id);
      if (tipLose == null) {
        missingId = "tipLose";
        break missingId;
      }

      id = 2131296876;
      TextView tipNoVpn = rootView.findViewById(id);
      if (tipNoVpn == null) {
        missingId = "tipNoVpn";
        break missingId;
      }

      id = 2131296877;
      TextView tipUp = rootView.findViewById(id);
      if (tipUp == null) {
        missingId = "tipUp";
        break missingId;
      }

      id = 2131296881;
      TitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        missingId = "titleBar";
        break missingId;
      }

      id = 2131296946;
      TextView networkTestText = rootView.findViewById(id);
      if (networkTestText == null) {
        missingId = "tvNetworkTest";
        break missingId;
      }

      id = 2131296983;
      TextView upView = rootView.findViewById(id);
      if (upView == null) {
        missingId = "upView";
        break missingId;
      }

      id = 2131297030;
      Group vpnOccupiedGroup = rootView.findViewById(id);
      if (vpnOccupiedGroup == null) {
        missingId = "vpnOccupiedGroup";
        break missingId;
      }

      id = 2131297031;
      TextView vpnOccupiedTip = rootView.findViewById(id);
      if (vpnOccupiedTip == null) {
        missingId = "vpnOccupiedTip";
        break missingId;
      }

      id = 2131297032;
      TextView vpnOccupiedTitle = rootView.findViewById(id);
      if (vpnOccupiedTitle == null) {
        missingId = "vpnOccupiedTitle";
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast means bind also throws
      // ClassCastException if the passed root is not a ConstraintLayout.
      return new FragmentAccelerateBinding((ConstraintLayout) rootView, accelerateLayout,
          accelerateChannel, accelerateStateView, accelerateTimeView, bottomGuideline,
          networkCheckLayout, connectedButtonGroup, connectedGroup, connectingTip, delayView,
          downloadProgress, upIcon, loseView, networkErrorGroup, networkErrorTip, networkErrorTitle,
          noVpnGroup, noVpnTitle, reconnectButton, downloadProgressLayout, setVpnButton,
          startGameButton, stateTipView, stopButton, tipDelay, tipLose, tipNoVpn, tipUp, titleBar,
          networkTestText, upView, vpnOccupiedGroup, vpnOccupiedTip, vpnOccupiedTitle);
    }
    // Shared failure exit: String.concat appends the recorded layout name, so the message tells
    // which id the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
