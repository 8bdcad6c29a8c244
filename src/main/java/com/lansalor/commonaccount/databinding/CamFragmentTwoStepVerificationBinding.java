/*
 * Wraps the cam_fragment_two_step_verification layout, with its RelativeLayout root, two buttons,
 * the always_bottom container and an ImageView held in final fields. Callers either inflate the
 * layout here or pass an existing root to bind. Both paths end in bind, which checks the four
 * children in order and calls the private constructor only once every lookup succeeds, so no field
 * is ever null.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamFragmentTwoStepVerificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionNoThankYou;

  @NonNull
  public final Button actionTwoStepVerfication;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final ImageView imgNavBar;

  /**
   * Private: instances come only from bind, after all four lookups have returned non-null views.
   */
  private CamFragmentTwoStepVerificationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionNoThankYou, @NonNull Button actionTwoStepVerfication,
      @NonNull LinearLayout alwaysBottom, @NonNull ImageView imgNavBar) {
    this.rootView = rootView;
    this.actionNoThankYou = actionNoThankYou;
    this.actionTwoStepVerfication = actionTwoStepVerfication;
    this.alwaysBottom = alwaysBottom;
    this.imgNavBar = imgNavBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentTwoStepVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attach, leaving the caller to add
    // getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentTwoStepVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cam_fragment_two_step_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentTwoStepVerificationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks to the throw with id still naming that child, so the four checks
    // report the earliest missing one. img_nav_bar, checked last, is reported only if the three
    // before it were found.
    missingId: {
      id = R.id.action_no_thank_you;
      Button actionNoThankYou = ViewBindings.findChildViewById(rootView, id);
      if (actionNoThankYou == null) {
        break missingId;
      }

      id = R.id.action_two_step_verfication;
      Button actionTwoStepVerfication = ViewBindings.findChildViewById(rootView, id);
      if (actionTwoStepVerfication == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.img_nav_bar;
      ImageView imgNavBar = ViewBindings.findChildViewById(rootView, id);
      if (imgNavBar == null) {
        break missingId;
      }

      return new CamFragmentTwoStepVerificationBinding((RelativeLayout) rootView, actionNoThankYou,
          actionTwoStepVerfication, alwaysBottom, imgNavBar);
    }
    // Fails fast with a NullPointerException whose message ends in the full resource name, instead
    // of returning a binding with a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
