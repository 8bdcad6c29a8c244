/*
 * Wraps the cam_fragment_access_denied layout, whose RelativeLayout root holds two buttons, a
 * LinearLayout and two TextViews. inflate turns the layout resource into views and hands the root
 * to bind. bind pulls the five children out by id in a fixed order and stops at the first one
 * absent, throwing a NullPointerException that names it. Otherwise it returns one holder that
 * exposes the root through getRoot and the children as public final fields.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamFragmentAccessDeniedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionResendPushNotification;

  @NonNull
  public final Button actionTryAnotherMethod;

  /**
   * The account-created and account-linked bindings also read always_bottom; each lookup is scoped
   * to its own rootView.
   */
  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final TextView authDeniedPara1;

  @NonNull
  public final TextView titleAuthDenied;

  private CamFragmentAccessDeniedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionResendPushNotification, @NonNull Button actionTryAnotherMethod,
      @NonNull LinearLayout alwaysBottom, @NonNull TextView authDeniedPara1,
      @NonNull TextView titleAuthDenied) {
    this.rootView = rootView;
    this.actionResendPushNotification = actionResendPushNotification;
    this.actionTryAnotherMethod = actionTryAnotherMethod;
    this.alwaysBottom = alwaysBottom;
    this.authDeniedPara1 = authDeniedPara1;
    this.titleAuthDenied = titleAuthDenied;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentAccessDeniedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentAccessDeniedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cam_fragment_access_denied, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentAccessDeniedBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // If, say, both buttons exist but always_bottom does not, id holds always_bottom when the
      // block is left, and the message names it.
      id = R.id.action_resend_push_notification;
      Button actionResendPushNotification = ViewBindings.findChildViewById(rootView, id);
      if (actionResendPushNotification == null) {
        break missingId;
      }

      id = R.id.action_try_another_method;
      Button actionTryAnotherMethod = ViewBindings.findChildViewById(rootView, id);
      if (actionTryAnotherMethod == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.auth_denied_para1;
      TextView authDeniedPara1 = ViewBindings.findChildViewById(rootView, id);
      if (authDeniedPara1 == null) {
        break missingId;
      }

      id = R.id.title_auth_denied;
      TextView titleAuthDenied = ViewBindings.findChildViewById(rootView, id);
      if (titleAuthDenied == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root. Another root type passes all the lookups, reaches
      // this line and throws ClassCastException.
      return new CamFragmentAccessDeniedBinding((RelativeLayout) rootView,
          actionResendPushNotification, actionTryAnotherMethod, alwaysBottom, authDeniedPara1,
          titleAuthDenied);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
