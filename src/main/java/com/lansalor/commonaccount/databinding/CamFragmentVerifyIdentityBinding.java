/*
 * Inflates or wraps the verify-identity layout and returns typed references to its buttons, PIN
 * entry, error text, timer views and text blocks. Both inflate overloads produce a root view and
 * pass it to bind. bind looks up each required child by id in a fixed order. It then either builds
 * the binding through the private constructor or throws, naming the first id it could not find. A
 * built binding holds only final references, so each field points at the same view for the life of
 * the object.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.pinentry.PinEntryEditText;

public final class CamFragmentVerifyIdentityBinding implements ViewBinding {
  /**
   * Kept private and typed as RelativeLayout so getRoot can return the narrower type. bind casts
   * the given root to this class only after all child lookups succeed, so a root of another class
   * gets through every lookup and then fails there with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionResendOtp;

  @NonNull
  public final Button actionTryAnotherMethod;

  @NonNull
  public final Button actionVerify;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final ImageView cam2faDeviceIcon;

  @NonNull
  public final ImageView camNavBarStep;

  @NonNull
  public final PinEntryEditText pinView;

  @NonNull
  public final TextView pinviewError;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView timer;

  @NonNull
  public final RelativeLayout timerLayout;

  @NonNull
  public final TextView timerTitle;

  @NonNull
  public final TextView titleVerifyIdentity;

  @NonNull
  public final LinearLayout verifyIdentityLl;

  @NonNull
  public final TextView verifyIdentityPara1;

  private CamFragmentVerifyIdentityBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionResendOtp, @NonNull Button actionTryAnotherMethod,
      @NonNull Button actionVerify, @NonNull LinearLayout alwaysBottom,
      @NonNull ImageView cam2faDeviceIcon, @NonNull ImageView camNavBarStep,
      @NonNull PinEntryEditText pinView, @NonNull TextView pinviewError,
      @NonNull ScrollView scrollView, @NonNull TextView timer,
      @NonNull RelativeLayout timerLayout, @NonNull TextView timerTitle,
      @NonNull TextView titleVerifyIdentity, @NonNull LinearLayout verifyIdentityLl,
      @NonNull TextView verifyIdentityPara1) {
    this.rootView = rootView;
    this.actionResendOtp = actionResendOtp;
    this.actionTryAnotherMethod = actionTryAnotherMethod;
    this.actionVerify = actionVerify;
    this.alwaysBottom = alwaysBottom;
    this.cam2faDeviceIcon = cam2faDeviceIcon;
    this.camNavBarStep = camNavBarStep;
    this.pinView = pinView;
    this.pinviewError = pinviewError;
    this.scrollView = scrollView;
    this.timer = timer;
    this.timerLayout = timerLayout;
    this.timerTitle = timerTitle;
    this.titleVerifyIdentity = titleVerifyIdentity;
    this.verifyIdentityLl = verifyIdentityLl;
    this.verifyIdentityPara1 = verifyIdentityPara1;
  }

  /**
   * Returns the exact view object that was handed to bind, not a new or wrapped one.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and the root's layout params are not resolved
   * against any container.
   */
  @NonNull
  public static CamFragmentVerifyIdentityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentVerifyIdentityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, even when the caller asks to attach. parent still
    // supplies layout params for the root, and attaching is done below with addView. That way root
    // is the layout's own top view; an attaching inflate would return parent instead, and bind
    // would then search the wrong view.
    View root = inflater.inflate(R.layout.cam_fragment_verify_identity, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup assigns id before it searches, so when a check fails and breaks out, id still
   * holds the id that was not found. All fifteen checks run in field order, and the first miss
   * ends the block.
   */
  @NonNull
  public static CamFragmentVerifyIdentityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // For example, if every view is present except pinView and timer, the block exits at the
    // pinView check with id equal to R.id.pinView, and the message names only that id.
    missingId: {
      id = R.id.action_resend_otp;
      // findChildViewById searches the views below rootView and returns null when none of them has
      // this id. Its result type is inferred from the local, so a view of another class under this
      // id throws ClassCastException here rather than breaking out.
      Button actionResendOtp = ViewBindings.findChildViewById(rootView, id);
      if (actionResendOtp == null) {
        break missingId;
      }

      id = R.id.action_try_another_method;
      Button actionTryAnotherMethod = ViewBindings.findChildViewById(rootView, id);
      if (actionTryAnotherMethod == null) {
        break missingId;
      }

      id = R.id.action_verify;
      Button actionVerify = ViewBindings.findChildViewById(rootView, id);
      if (actionVerify == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.cam_2fa_device_icon;
      ImageView cam2faDeviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (cam2faDeviceIcon == null) {
        break missingId;
      }

      id = R.id.cam_nav_bar_step;
      ImageView camNavBarStep = ViewBindings.findChildViewById(rootView, id);
      if (camNavBarStep == null) {
        break missingId;
      }

      id = R.id.pinView;
      PinEntryEditText pinView = ViewBindings.findChildViewById(rootView, id);
      if (pinView == null) {
        break missingId;
      }

      id = R.id.pinview_error;
      TextView pinviewError = ViewBindings.findChildViewById(rootView, id);
      if (pinviewError == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.timer;
      TextView timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      id = R.id.timer_layout;
      RelativeLayout timerLayout = ViewBindings.findChildViewById(rootView, id);
      if (timerLayout == null) {
        break missingId;
      }

      id = R.id.timer_title;
      TextView timerTitle = ViewBindings.findChildViewById(rootView, id);
      if (timerTitle == null) {
        break missingId;
      }

      id = R.id.title_verify_identity;
      TextView titleVerifyIdentity = ViewBindings.findChildViewById(rootView, id);
      if (titleVerifyIdentity == null) {
        break missingId;
      }

      id = R.id.verify_identity_ll;
      LinearLayout verifyIdentityLl = ViewBindings.findChildViewById(rootView, id);
      if (verifyIdentityLl == null) {
        break missingId;
      }

      id = R.id.verify_identity_para1;
      TextView verifyIdentityPara1 = ViewBindings.findChildViewById(rootView, id);
      if (verifyIdentityPara1 == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned a view.
      return new CamFragmentVerifyIdentityBinding((RelativeLayout) rootView, actionResendOtp,
          actionTryAnotherMethod, actionVerify, alwaysBottom, cam2faDeviceIcon, camNavBarStep,
          pinView, pinviewError, scrollView, timer, timerLayout, timerTitle, titleVerifyIdentity,
          verifyIdentityLl, verifyIdentityPara1);
    }
    // Reached only through a break. getResourceName turns the int id into its full resource name
    // for the message, and itself throws Resources.NotFoundException if these resources do not
    // know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
