/*
 * Binds the nickname dialog layout. bind finds an EditText, the Material TextInputLayout wrapping
 * it and a title TextView, stores them with the root view, and throws naming the first id it
 * cannot find. Both inflate overloads feed their freshly inflated root into bind, so every path
 * goes through the same checks.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.google.android.material.textfield.TextInputLayout;

public final class CamLayoutNicknameDialogBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. The root must be a RelativeLayout, because bind casts it to that
   * class once the three lookups succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText deviceName;

  @NonNull
  public final TextInputLayout deviceNameInputLayout;

  @NonNull
  public final TextView titleAuthenticateDevice;

  private CamLayoutNicknameDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText deviceName, @NonNull TextInputLayout deviceNameInputLayout,
      @NonNull TextView titleAuthenticateDevice) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.deviceNameInputLayout = deviceNameInputLayout;
    this.titleAuthenticateDevice = titleAuthenticateDevice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamLayoutNicknameDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamLayoutNicknameDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind searches the layout's own root; parent, if given, only sets
    // the root's layout params.
    View root = inflater.inflate(R.layout.cam_layout_nickname_dialog, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run device_name, device_name_input_layout, title_authenticate_device. If the first
   * two exist but the third is absent, id is left at R.id.title_authenticate_device and the
   * message names it.
   */
  @NonNull
  public static CamLayoutNicknameDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.device_name;
      EditText deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_name_input_layout;
      // The result type is inferred from the local, so a view under this id that is not a
      // TextInputLayout throws ClassCastException rather than reporting a missing view.
      TextInputLayout deviceNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameInputLayout == null) {
        break missingId;
      }

      id = R.id.title_authenticate_device;
      TextView titleAuthenticateDevice = ViewBindings.findChildViewById(rootView, id);
      if (titleAuthenticateDevice == null) {
        break missingId;
      }

      // Reached only when all three views were found.
      return new CamLayoutNicknameDialogBinding((RelativeLayout) rootView, deviceName,
          deviceNameInputLayout, titleAuthenticateDevice);
    }
    // Reached only by a break, with id still set to the absent view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
