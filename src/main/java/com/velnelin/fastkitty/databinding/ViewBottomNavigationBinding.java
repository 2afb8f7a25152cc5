/*
 * Binds the view_bottom_navigation layout: a LinearLayout root holding three radio buttons and a
 * RadioGroup. inflate builds the layout and delegates to bind. bind requires all four children and
 * stops at the first absent one with an exception naming it.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;

public final class ViewBottomNavigationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RadioButton menuAccelerate;

  @NonNull
  public final RadioButton menuDiscover;

  @NonNull
  public final RadioButton menuMe;

  @NonNull
  public final RadioGroup navMenuGroup;

  public ViewBottomNavigationBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton menuAccelerate, @NonNull RadioButton menuDiscover,
      @NonNull RadioButton menuMe, @NonNull RadioGroup navMenuGroup) {
    this.rootView = rootView;
    this.menuAccelerate = menuAccelerate;
    this.menuDiscover = menuDiscover;
    this.menuMe = menuMe;
    this.navMenuGroup = navMenuGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBottomNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout parameters to the root; actual attachment happens only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_bottom_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBottomNavigationBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up; the first absent one is reported.
    String missingId;
    missingId: {
      missingId = "menuAccelerate";
      // The resource IDs use underscores while missingId uses the field names, so a missing
      // menu_accelerate is reported as "menuAccelerate".
      RadioButton menuAccelerate = rootView.findViewById(R.id.menu_accelerate);
      if (menuAccelerate == null) {
        break missingId;
      }

      missingId = "menuDiscover";
      RadioButton menuDiscover = rootView.findViewById(R.id.menu_discover);
      if (menuDiscover == null) {
        break missingId;
      }

      missingId = "menuMe";
      RadioButton menuMe = rootView.findViewById(R.id.menu_me);
      if (menuMe == null) {
        break missingId;
      }

      missingId = "navMenuGroup";
      RadioGroup navMenuGroup = rootView.findViewById(R.id.navMenuGroup);
      if (navMenuGroup == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type makes this cast throw ClassCastException
      // after all lookups succeed.
      return new ViewBottomNavigationBinding((LinearLayout) rootView, menuAccelerate, menuDiscover,
          menuMe, navMenuGroup);
    }
    // For example, a layout missing menu_me yields "Missing required view with ID: menuMe";
    // navMenuGroup is then never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
