/*
 * Binds the cam_fragment_mfa_reminder layout to two buttons, a LinearLayout and an ImageView. Both
 * inflate overloads build the view tree and pass it to bind. bind resolves all four views in a
 * fixed order and builds the instance only when every lookup found its view. On the first missing
 * view, it throws a NullPointerException whose message is the resource name of that id.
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

public final class CamFragmentMfaReminderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionNoThankYou;

  @NonNull
  public final Button actionTwoStepVerfication;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final ImageView camMfaBack;

  /**
   * Reachable only from bind, so each argument has already been checked for null.
   */
  private CamFragmentMfaReminderBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionNoThankYou, @NonNull Button actionTwoStepVerfication,
      @NonNull LinearLayout alwaysBottom, @NonNull ImageView camMfaBack) {
    this.rootView = rootView;
    this.actionNoThankYou = actionNoThankYou;
    this.actionTwoStepVerfication = actionTwoStepVerfication;
    this.alwaysBottom = alwaysBottom;
    this.camMfaBack = camMfaBack;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentMfaReminderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentMfaReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated without attaching so that the result is always the layout root; when
    // attachToParent is true it is added to parent afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.cam_fragment_mfa_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentMfaReminderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order action_no_thank_you, action_two_step_verfication, always_bottom,
    // cam_mfa_back. id is updated before each lookup so the catch-all path after the block knows
    // which one returned null.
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

      id = R.id.cam_mfa_back;
      ImageView camMfaBack = ViewBindings.findChildViewById(rootView, id);
      if (camMfaBack == null) {
        break missingId;
      }

      // Casting rootView assumes the layout's root element is a RelativeLayout.
      return new CamFragmentMfaReminderBinding((RelativeLayout) rootView, actionNoThankYou,
          actionTwoStepVerfication, alwaysBottom, camMfaBack);
    }
    // Only reached by breaking out of the labeled block; id then names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
