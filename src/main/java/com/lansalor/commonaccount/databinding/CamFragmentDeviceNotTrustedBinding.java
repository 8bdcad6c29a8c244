/*
 * Exposes the not-trusted layout's six views as non-null fields: a button, a bottom LinearLayout,
 * two ImageViews and two TextViews. Objects are built only through bind, either called directly or
 * reached after inflate builds the tree, and all lookups must succeed first.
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

public final class CamFragmentDeviceNotTrustedBinding implements ViewBinding {
  /**
   * Private; getRoot returns it typed as RelativeLayout, which narrows the View return type of the
   * ViewBinding contract.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionGotIt;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final TextView deviceNotTrustedPara1;

  @NonNull
  public final ImageView imageAuthenticateDevice;

  @NonNull
  public final ImageView ivTopProgressBar;

  @NonNull
  public final TextView titleDeviceNotTrusted;

  /**
   * Each argument is stored as-is with no null check here, since bind has already done that.
   */
  private CamFragmentDeviceNotTrustedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionGotIt, @NonNull LinearLayout alwaysBottom,
      @NonNull TextView deviceNotTrustedPara1, @NonNull ImageView imageAuthenticateDevice,
      @NonNull ImageView ivTopProgressBar, @NonNull TextView titleDeviceNotTrusted) {
    this.rootView = rootView;
    this.actionGotIt = actionGotIt;
    this.alwaysBottom = alwaysBottom;
    this.deviceNotTrustedPara1 = deviceNotTrustedPara1;
    this.imageAuthenticateDevice = imageAuthenticateDevice;
    this.ivTopProgressBar = ivTopProgressBar;
    this.titleDeviceNotTrusted = titleDeviceNotTrusted;
  }

  /**
   * Returns the same root that was passed to bind or created by inflate; every public field refers
   * to a view found below it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentDeviceNotTrustedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, the root is appended to the parent through addView after inflation.
   */
  @NonNull
  public static CamFragmentDeviceNotTrustedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cam_fragment_device_not_trusted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentDeviceNotTrustedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup goes through ViewBindings.findChildViewById, which searches the root's children
    // and their subtrees but not the root itself. If iv_top_progress_bar is missing, four lookups
    // pass and the fifth breaks with id set to it.
    missingId: {
      id = R.id.action_got_it;
      Button actionGotIt = ViewBindings.findChildViewById(rootView, id);
      if (actionGotIt == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.device_not_trusted_para1;
      TextView deviceNotTrustedPara1 = ViewBindings.findChildViewById(rootView, id);
      if (deviceNotTrustedPara1 == null) {
        break missingId;
      }

      id = R.id.image_authenticate_device;
      ImageView imageAuthenticateDevice = ViewBindings.findChildViewById(rootView, id);
      if (imageAuthenticateDevice == null) {
        break missingId;
      }

      id = R.id.iv_top_progress_bar;
      ImageView ivTopProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (ivTopProgressBar == null) {
        break missingId;
      }

      id = R.id.title_device_not_trusted;
      TextView titleDeviceNotTrusted = ViewBindings.findChildViewById(rootView, id);
      if (titleDeviceNotTrusted == null) {
        break missingId;
      }

      // Reaching this return means all six views were found; only the root cast can still fail,
      // with ClassCastException if the root is not a RelativeLayout.
      return new CamFragmentDeviceNotTrustedBinding((RelativeLayout) rootView, actionGotIt,
          alwaysBottom, deviceNotTrustedPara1, imageAuthenticateDevice, ivTopProgressBar,
          titleDeviceNotTrusted);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
