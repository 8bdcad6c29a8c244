/*
 * Binds the cam_fragment_trust_device layout: its RelativeLayout root plus five required children,
 * among them two action buttons and two text views, are found once and kept in final fields for
 * the caller. inflate builds the view tree and delegates to bind. bind checks every child in
 * declaration order and calls the private constructor only when all are present; otherwise it
 * throws a NullPointerException naming the first one missing.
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
import com.lansalor.commonaccount.util.ButtonWithCircularProgress;

public final class CamFragmentTrustDeviceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionDoNotTrustDevice;

  /**
   * Declared as ButtonWithCircularProgress rather than Button, so the layout must use that class
   * for this id or the typed lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final ButtonWithCircularProgress actionTrustDevice;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final TextView titleApproveTrustedDevice;

  @NonNull
  public final TextView trustDevicePara1;

  private CamFragmentTrustDeviceBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionDoNotTrustDevice,
      @NonNull ButtonWithCircularProgress actionTrustDevice, @NonNull LinearLayout alwaysBottom,
      @NonNull TextView titleApproveTrustedDevice, @NonNull TextView trustDevicePara1) {
    this.rootView = rootView;
    this.actionDoNotTrustDevice = actionDoNotTrustDevice;
    this.actionTrustDevice = actionTrustDevice;
    this.alwaysBottom = alwaysBottom;
    this.titleApproveTrustedDevice = titleApproveTrustedDevice;
    this.trustDevicePara1 = trustDevicePara1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentTrustDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater generates no layout params for the root, so the root's layout_
    // attributes from the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentTrustDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cam_fragment_trust_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentTrustDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block turns every failed lookup into a single exit: break skips the constructor
    // and lands on the throw, with id left at whichever child failed. When several children are
    // missing, the one checked earliest is the one reported.
    missingId: {
      id = R.id.action_do_not_trust_device;
      Button actionDoNotTrustDevice = ViewBindings.findChildViewById(rootView, id);
      if (actionDoNotTrustDevice == null) {
        break missingId;
      }

      id = R.id.action_trust_device;
      ButtonWithCircularProgress actionTrustDevice = ViewBindings.findChildViewById(rootView, id);
      if (actionTrustDevice == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.title_approve_trusted_device;
      TextView titleApproveTrustedDevice = ViewBindings.findChildViewById(rootView, id);
      if (titleApproveTrustedDevice == null) {
        break missingId;
      }

      id = R.id.trust_device_para1;
      TextView trustDevicePara1 = ViewBindings.findChildViewById(rootView, id);
      if (trustDevicePara1 == null) {
        break missingId;
      }

      return new CamFragmentTrustDeviceBinding((RelativeLayout) rootView, actionDoNotTrustDevice,
          actionTrustDevice, alwaysBottom, titleApproveTrustedDevice, trustDevicePara1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
