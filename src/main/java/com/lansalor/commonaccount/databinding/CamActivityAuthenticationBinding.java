/*
 * Binds cam_activity_authentication, a RelativeLayout screen with approve and deny buttons, a
 * LinearLayout, a title and a paragraph text view. Either inflate overload inflates the layout and
 * passes the root to bind. bind resolves the five children one by one and builds the binding only
 * when all exist; otherwise it throws a NullPointerException naming the first absent id. The
 * returned fields give callers typed access without further lookups.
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

public final class CamActivityAuthenticationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionApprove;

  @NonNull
  public final Button actionDeny;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final TextView authenticateDevicePara1;

  @NonNull
  public final TextView titleAuthenticateDevice;

  /**
   * The constructor is private, so a binding can only come from bind, which has already checked
   * every argument for null.
   */
  private CamActivityAuthenticationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionApprove, @NonNull Button actionDeny,
      @NonNull LinearLayout alwaysBottom, @NonNull TextView authenticateDevicePara1,
      @NonNull TextView titleAuthenticateDevice) {
    this.rootView = rootView;
    this.actionApprove = actionApprove;
    this.actionDeny = actionDeny;
    this.alwaysBottom = alwaysBottom;
    this.authenticateDevicePara1 = authenticateDevicePara1;
    this.titleAuthenticateDevice = titleAuthenticateDevice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamActivityAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is created without a parent and left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActivityAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cam_activity_authentication, parent, false);
    // Attaching happens here, not in the inflater; parent must be non-null whenever attachToParent
    // is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamActivityAuthenticationBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with the id that was not found.
    int id;
    // The order of lookups fixes which id is reported: with action_deny and
    // title_authenticate_device both missing, the action_deny check breaks out first, so only that
    // name appears in the message.
    missingId: {
      id = R.id.action_approve;
      Button actionApprove = ViewBindings.findChildViewById(rootView, id);
      if (actionApprove == null) {
        break missingId;
      }

      id = R.id.action_deny;
      Button actionDeny = ViewBindings.findChildViewById(rootView, id);
      if (actionDeny == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.authenticate_device_para1;
      TextView authenticateDevicePara1 = ViewBindings.findChildViewById(rootView, id);
      if (authenticateDevicePara1 == null) {
        break missingId;
      }

      id = R.id.title_authenticate_device;
      TextView titleAuthenticateDevice = ViewBindings.findChildViewById(rootView, id);
      if (titleAuthenticateDevice == null) {
        break missingId;
      }

      return new CamActivityAuthenticationBinding((RelativeLayout) rootView, actionApprove,
          actionDeny, alwaysBottom, authenticateDevicePara1, titleAuthenticateDevice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
