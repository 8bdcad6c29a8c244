/*
 * Binds the device-nickname layout's seven views, among them an EditText and a Material
 * TextInputLayout, to public final fields. inflate creates the tree from
 * R.layout.cam_fragment_device_nickname and can attach it to a parent. bind resolves every id
 * before any object exists, so callers never hold a half-filled binding. The root is kept private
 * and read through getRoot.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.google.android.material.textfield.TextInputLayout;

public final class CamFragmentDeviceNicknameBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionGotIt;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final ImageView camNavBarStep;

  /**
   * deviceName and deviceNameInputLayout are looked up separately from the root, so each is found
   * wherever it sits below it; neither is reached through the other.
   */
  @NonNull
  public final EditText deviceName;

  @NonNull
  public final TextInputLayout deviceNameInputLayout;

  @NonNull
  public final ImageView imageAuthenticateDevice;

  @NonNull
  public final TextView titleAuthenticateDevice;

  /**
   * Reached only from bind, which calls it after all seven lookups succeed.
   */
  private CamFragmentDeviceNicknameBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionGotIt, @NonNull LinearLayout alwaysBottom,
      @NonNull ImageView camNavBarStep, @NonNull EditText deviceName,
      @NonNull TextInputLayout deviceNameInputLayout, @NonNull ImageView imageAuthenticateDevice,
      @NonNull TextView titleAuthenticateDevice) {
    this.rootView = rootView;
    this.actionGotIt = actionGotIt;
    this.alwaysBottom = alwaysBottom;
    this.camNavBarStep = camNavBarStep;
    this.deviceName = deviceName;
    this.deviceNameInputLayout = deviceNameInputLayout;
    this.imageAuthenticateDevice = imageAuthenticateDevice;
    this.titleAuthenticateDevice = titleAuthenticateDevice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the returned root is detached and gets no parent-derived layout params.
   */
  @NonNull
  public static CamFragmentDeviceNicknameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentDeviceNicknameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here; when attachToParent is true the root is added after inflation,
    // so the method still returns the root rather than the parent.
    View root = inflater.inflate(R.layout.cam_fragment_device_nickname, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentDeviceNicknameBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in declaration order. If device_name is absent, the first three succeed, id
    // holds R.id.device_name at the break, and the exception names that id.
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

      id = R.id.cam_nav_bar_step;
      ImageView camNavBarStep = ViewBindings.findChildViewById(rootView, id);
      if (camNavBarStep == null) {
        break missingId;
      }

      id = R.id.device_name;
      EditText deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_name_input_layout;
      TextInputLayout deviceNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameInputLayout == null) {
        break missingId;
      }

      id = R.id.image_authenticate_device;
      ImageView imageAuthenticateDevice = ViewBindings.findChildViewById(rootView, id);
      if (imageAuthenticateDevice == null) {
        break missingId;
      }

      id = R.id.title_authenticate_device;
      TextView titleAuthenticateDevice = ViewBindings.findChildViewById(rootView, id);
      if (titleAuthenticateDevice == null) {
        break missingId;
      }

      return new CamFragmentDeviceNicknameBinding((RelativeLayout) rootView, actionGotIt,
          alwaysBottom, camNavBarStep, deviceName, deviceNameInputLayout, imageAuthenticateDevice,
          titleAuthenticateDevice);
    }
    // getResourceName gives the full "package:type/entry" form, so the message pins down the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
