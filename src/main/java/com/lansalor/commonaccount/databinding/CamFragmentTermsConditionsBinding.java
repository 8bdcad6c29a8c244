/*
 * Inflates or binds the cam_fragment_terms_conditions layout and holds its RelativeLayout root
 * plus five required children in final typed fields. Both inflate overloads end in bind, which
 * looks each child up by id and only then calls the private constructor, so a returned binding
 * never holds a null view. The first absent child makes bind throw instead.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamFragmentTermsConditionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionIAgree;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final WebView mTermsConditionWeb;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout registrationForm;

  private CamFragmentTermsConditionsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionIAgree, @NonNull LinearLayout alwaysBottom,
      @NonNull WebView mTermsConditionWeb, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout registrationForm) {
    this.rootView = rootView;
    this.actionIAgree = actionIAgree;
    this.alwaysBottom = alwaysBottom;
    this.mTermsConditionWeb = mTermsConditionWeb;
    this.progressBar = progressBar;
    this.registrationForm = registrationForm;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentTermsConditionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentTermsConditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, and the view is added by hand afterwards, so bind receives the
    // layout's own root rather than the parent. Parent is still passed so its layout params apply.
    // A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.cam_fragment_terms_conditions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentTermsConditionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before the lookup, so leaving the block on a null result keeps the first
    // missing view's id. With action_i_agree found but always_bottom absent, id holds
    // R.id.always_bottom for the message below.
    missingId: {
      id = R.id.action_i_agree;
      Button actionIAgree = ViewBindings.findChildViewById(rootView, id);
      if (actionIAgree == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.mTermsConditionWeb;
      WebView mTermsConditionWeb = ViewBindings.findChildViewById(rootView, id);
      if (mTermsConditionWeb == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.registration_form;
      LinearLayout registrationForm = ViewBindings.findChildViewById(rootView, id);
      if (registrationForm == null) {
        break missingId;
      }

      return new CamFragmentTermsConditionsBinding((RelativeLayout) rootView, actionIAgree,
          alwaysBottom, mTermsConditionWeb, progressBar, registrationForm);
    }
    // getResourceName yields the full package:type/entry name, so the exception text identifies
    // the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
