/*
 * Binds the device-pairing layout, whose nine views include approve and deny buttons, two
 * paragraph TextViews and three ImageViews. inflate creates the tree, and bind checks each id
 * before the private constructor stores the views, so every public field is non-null for the life
 * of the object. Callers attach listeners or set content through these fields; the binding holds
 * no other state.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamFragmentDevicePairingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * actionApprove and actionDeny are both Buttons with their own ids; the binding ties neither to
   * any action.
   */
  @NonNull
  public final Button actionApprove;

  @NonNull
  public final Button actionDeny;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final TextView authenticateDevicePara1;

  @NonNull
  public final TextView authenticateDevicePara2;

  /**
   * imageAuthenticateDevice and imageAuthenticateDevice2 come from the separate ids
   * image_authenticate_device and image_authenticate_device2, and the code does not link them.
   */
  @NonNull
  public final ImageView imageAuthenticateDevice;

  @NonNull
  public final ImageView imageAuthenticateDevice2;

  @NonNull
  public final ImageView ivTopProgressBar;

  @NonNull
  public final TextView titleAuthenticateDevice;

  /**
   * Ten parameters, several of the same type. bind passes them in field order, and correctness
   * depends on that order because the types alone cannot catch a swap.
   */
  private CamFragmentDevicePairingBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionApprove, @NonNull Button actionDeny,
      @NonNull LinearLayout alwaysBottom, @NonNull TextView authenticateDevicePara1,
      @NonNull TextView authenticateDevicePara2, @NonNull ImageView imageAuthenticateDevice,
      @NonNull ImageView imageAuthenticateDevice2, @NonNull ImageView ivTopProgressBar,
      @NonNull TextView titleAuthenticateDevice) {
    this.rootView = rootView;
    this.actionApprove = actionApprove;
    this.actionDeny = actionDeny;
    this.alwaysBottom = alwaysBottom;
    this.authenticateDevicePara1 = authenticateDevicePara1;
    this.authenticateDevicePara2 = authenticateDevicePara2;
    this.imageAuthenticateDevice = imageAuthenticateDevice;
    this.imageAuthenticateDevice2 = imageAuthenticateDevice2;
    this.ivTopProgressBar = ivTopProgressBar;
    this.titleAuthenticateDevice = titleAuthenticateDevice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentDevicePairingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentDevicePairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached even when a parent is given, because LayoutInflater
    // returns the parent rather than the new root when told to attach. Adding the root by hand
    // keeps the return value the root. attachToParent with a null parent fails at addView with
    // NullPointerException.
    View root = inflater.inflate(R.layout.cam_fragment_device_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentDevicePairingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Nine lookups run in field order. If both paragraph views were absent, the break happens at
    // authenticate_device_para1 and para2 is never searched.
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

      id = R.id.authenticate_device_para2;
      TextView authenticateDevicePara2 = ViewBindings.findChildViewById(rootView, id);
      if (authenticateDevicePara2 == null) {
        break missingId;
      }

      id = R.id.image_authenticate_device;
      ImageView imageAuthenticateDevice = ViewBindings.findChildViewById(rootView, id);
      if (imageAuthenticateDevice == null) {
        break missingId;
      }

      id = R.id.image_authenticate_device2;
      ImageView imageAuthenticateDevice2 = ViewBindings.findChildViewById(rootView, id);
      if (imageAuthenticateDevice2 == null) {
        break missingId;
      }

      id = R.id.iv_top_progress_bar;
      ImageView ivTopProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (ivTopProgressBar == null) {
        break missingId;
      }

      id = R.id.title_authenticate_device;
      TextView titleAuthenticateDevice = ViewBindings.findChildViewById(rootView, id);
      if (titleAuthenticateDevice == null) {
        break missingId;
      }

      return new CamFragmentDevicePairingBinding((RelativeLayout) rootView, actionApprove,
          actionDeny, alwaysBottom, authenticateDevicePara1, authenticateDevicePara2,
          imageAuthenticateDevice, imageAuthenticateDevice2, ivTopProgressBar,
          titleAuthenticateDevice);
    }
    // id still holds the value from the failed step, so the name resolved here is that view's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
