/*
 * Wraps the views of the feedback layout, whose root is a LinearLayout, in one object with typed
 * fields. Both inflate overloads inflate R.layout.fragment_feedback, optionally attach it to a
 * parent, and pass the root to bind. bind looks up every required child by ID in a fixed order and
 * either builds the binding or throws an exception naming the first child that is absent. getRoot
 * returns the same root that bind received.
 */
package com.velnelin.fastkitty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.velnelin.fastkitty.R;
import com.velnelin.fastkitty.widget.ScrollEditText;
import com.velnelin.fastkitty.widget.TitleBar;

public final class FragmentFeedbackBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final EditText edtContact;

  @NonNull
  public final ScrollEditText edtQuestionDetail;

  @NonNull
  public final RecyclerView rvFeedbackType;

  @NonNull
  public final RecyclerView rvPhoto;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvSubmit;

  /**
   * Called from bind only after every lookup has returned a non-null view; the arguments arrive in
   * the same order bind looked them up.
   */
  public FragmentFeedbackBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clContent, @NonNull LinearLayout contentView,
      @NonNull EditText edtContact, @NonNull ScrollEditText edtQuestionDetail,
      @NonNull RecyclerView rvFeedbackType, @NonNull RecyclerView rvPhoto,
      @NonNull ScrollView scrollView, @NonNull TitleBar titleBar, @NonNull TextView tvCount,
      @NonNull TextView tvPhone, @NonNull TextView tvQuestionDetail,
      @NonNull TextView tvQuestionType, @NonNull TextView tvSubmit, @NonNull View vContactEdtBg,
      @NonNull View vEdtBg) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.edtContact = edtContact;
    this.edtQuestionDetail = edtQuestionDetail;
    this.rvFeedbackType = rvFeedbackType;
    this.rvPhoto = rvPhoto;
    this.scrollView = scrollView;
    this.tvCount = tvCount;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater uses parent only to build layout params and returns
    // the inflated root itself; with true it would return parent, and bind would then search and
    // cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_feedback, parent, false);
    // A true attachToParent requires a non-null parent, since addView is invoked on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackBinding bind(@NonNull View rootView) {
    // Each lookup first records its view's name, so the first missing view is reported.
    String missingId;
    // Any failed lookup breaks out of this labeled block straight to the throw below; only a pass
    // in which all fifteen lookups succeed reaches the return inside it.
    missingId: {
      missingId = "clContent";
      ConstraintLayout clContent = rootView.findViewById(R.id.clContent);
      if (clContent == null) {
        break missingId;
      }

      missingId = "contentView";
      LinearLayout contentView = rootView.findViewById(R.id.contentView);
      if (contentView == null) {
        break missingId;
      }

      missingId = "edtContact";
      EditText edtContact = rootView.findViewById(R.id.edtContact);
      if (edtContact == null) {
        break missingId;
      }

      missingId = "edtQuestionDetail";
      ScrollEditText edtQuestionDetail = rootView.findViewById(R.id.edtQuestionDetail);
      if (edtQuestionDetail == null) {
        break missingId;
      }

      missingId = "rvFeedbackType";
      RecyclerView rvFeedbackType = rootView.findViewById(R.id.rvFeedbackType);
      if (rvFeedbackType == null) {
        break missingId;
      }

      missingId = "rvPhoto";
      RecyclerView rvPhoto = rootView.findViewById(R.id.rvPhoto);
      if (rvPhoto == null) {
        break missingId;
      }

      missingId = "scrollView";
      ScrollView scrollView = rootView.findViewById(R.id.scrollView);
      if (scrollView == null) {
        break missingId;
      }

      // The recorded name is the camelCase Java name, not the resource name: when R.id.title_bar
      // is absent the message reads Missing required view with ID: titleBar.
      missingId = "titleBar";
      TitleBar titleBar = rootView.findViewById(R.id.title_bar);
      if (titleBar == null) {
        break missingId;
      }

      missingId = "tvCount";
      TextView tvCount = rootView.findViewById(R.id.tvCount);
      if (tvCount == null) {
        break missingId;
      }

      missingId = "tvPhone";
      TextView tvPhone = rootView.findViewById(R.id.tvPhone);
      if (tvPhone == null) {
        break missingId;
      }

      missingId = "tvQuestionDetail";
      TextView tvQuestionDetail = rootView.findViewById(R.id.tvQuestionDetail);
      if (tvQuestionDetail == null) {
        break missingId;
      }

      missingId = "tvQuestionType";
      TextView tvQuestionType = rootView.findViewById(R.id.tvQuestionType);
      if (tvQuestionType == null) {
        break missingId;
      }

      missingId = "tvSubmit";
      TextView tvSubmit = rootView.findViewById(R.id.tvSubmit);
      if (tvSubmit == null) {
        break missingId;
      }

      missingId = "vContactEdtBg";
      View vContactEdtBg = rootView.findViewById(R.id.vContactEdtBg);
      if (vContactEdtBg == null) {
        break missingId;
      }

      missingId = "vEdtBg";
      View vEdtBg = rootView.findViewById(R.id.vEdtBg);
      if (vEdtBg == null) {
        break missingId;
      }

      // The cast requires the view passed to bind to be a LinearLayout; a different root type
      // throws ClassCastException here, after every lookup has already succeeded.
      return new FragmentFeedbackBinding((LinearLayout) rootView, clContent, contentView,
          edtContact, edtQuestionDetail, rvFeedbackType, rvPhoto, scrollView, titleBar, tvCount,
          tvPhone, tvQuestionDetail, tvQuestionType, tvSubmit, vContactEdtBg, vEdtBg);
    }
    // Reached only through a break, so missingId holds the name recorded just before the lookup
    // that returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
