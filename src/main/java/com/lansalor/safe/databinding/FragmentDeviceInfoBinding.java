/*
 * Inflates or binds the fragment_device_info layout and exposes its twelve identified children as
 * typed final fields beside the root ConstraintLayout. inflate creates the view tree and forwards
 * it to bind. bind resolves each id in a fixed order and stops at the first absent one, throwing a
 * NullPointerException that carries that id's resource name. Otherwise it passes all thirteen
 * views to the private constructor. An instance therefore exists only with every field set, and
 * because the fields are final it keeps pointing at the tree it was built from.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentDeviceInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView deviceInfoBack;

  @NonNull
  public final TextView deviceInfoFirmware;

  @NonNull
  public final LinearLayout deviceInfoFirmwareErrorContainer;

  @NonNull
  public final TextView deviceInfoFirmwareValue;

  @NonNull
  public final TextView deviceInfoHowTo;

  @NonNull
  public final TextView deviceInfoProductType;

  @NonNull
  public final TextView deviceInfoProductTypeValue;

  @NonNull
  public final TextView deviceInfoRegulatory;

  /**
   * Typed as plain View, so any widget class carrying the device_info_separator id satisfies the
   * lookup in bind.
   */
  @NonNull
  public final View deviceInfoSeparator;

  @NonNull
  public final TextView deviceInfoSerial;

  @NonNull
  public final TextView deviceInfoSerialValue;

  @NonNull
  public final TextView deviceInfoTitle;

  /**
   * Reachable only from bind, once all twelve lookups have succeeded and the root has been cast.
   */
  private FragmentDeviceInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView deviceInfoBack, @NonNull TextView deviceInfoFirmware,
      @NonNull LinearLayout deviceInfoFirmwareErrorContainer,
      @NonNull TextView deviceInfoFirmwareValue, @NonNull TextView deviceInfoHowTo,
      @NonNull TextView deviceInfoProductType, @NonNull TextView deviceInfoProductTypeValue,
      @NonNull TextView deviceInfoRegulatory, @NonNull View deviceInfoSeparator,
      @NonNull TextView deviceInfoSerial, @NonNull TextView deviceInfoSerialValue,
      @NonNull TextView deviceInfoTitle) {
    this.rootView = rootView;
    this.deviceInfoBack = deviceInfoBack;
    this.deviceInfoFirmware = deviceInfoFirmware;
    this.deviceInfoFirmwareErrorContainer = deviceInfoFirmwareErrorContainer;
    this.deviceInfoFirmwareValue = deviceInfoFirmwareValue;
    this.deviceInfoHowTo = deviceInfoHowTo;
    this.deviceInfoProductType = deviceInfoProductType;
    this.deviceInfoProductTypeValue = deviceInfoProductTypeValue;
    this.deviceInfoRegulatory = deviceInfoRegulatory;
    this.deviceInfoSeparator = deviceInfoSeparator;
    this.deviceInfoSerial = deviceInfoSerial;
    this.deviceInfoSerialValue = deviceInfoSerialValue;
    this.deviceInfoTitle = deviceInfoTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no LayoutParams for the root, so the root's layout_
    // attributes from the XML take effect only once a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies LayoutParams here; attaching is done by the addView call
    // below, so attachToParent may be true only with a non-null parent.
    View root = inflater.inflate(R.layout.fragment_device_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every step assigns id before its lookup, so a break exits with id still naming the failed
    // view. The checks run in field order; if device_info_firmware and device_info_title are both
    // missing, only device_info_firmware is reported, because the block stops at the first
    // failure.
    missingId: {
      id = R.id.device_info_back;
      ImageView deviceInfoBack = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoBack == null) {
        break missingId;
      }

      id = R.id.device_info_firmware;
      TextView deviceInfoFirmware = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoFirmware == null) {
        break missingId;
      }

      id = R.id.device_info_firmware_error_container;
      // findChildViewById is generic, so if the view under this id is not a LinearLayout, the
      // assignment throws ClassCastException before the null check is reached.
      LinearLayout deviceInfoFirmwareErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoFirmwareErrorContainer == null) {
        break missingId;
      }

      id = R.id.device_info_firmware_value;
      TextView deviceInfoFirmwareValue = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoFirmwareValue == null) {
        break missingId;
      }

      id = R.id.device_info_how_to;
      TextView deviceInfoHowTo = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoHowTo == null) {
        break missingId;
      }

      id = R.id.device_info_product_type;
      TextView deviceInfoProductType = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoProductType == null) {
        break missingId;
      }

      id = R.id.device_info_product_type_value;
      TextView deviceInfoProductTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoProductTypeValue == null) {
        break missingId;
      }

      id = R.id.device_info_regulatory;
      TextView deviceInfoRegulatory = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoRegulatory == null) {
        break missingId;
      }

      id = R.id.device_info_separator;
      View deviceInfoSeparator = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoSeparator == null) {
        break missingId;
      }

      id = R.id.device_info_serial;
      TextView deviceInfoSerial = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoSerial == null) {
        break missingId;
      }

      id = R.id.device_info_serial_value;
      TextView deviceInfoSerialValue = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoSerialValue == null) {
        break missingId;
      }

      id = R.id.device_info_title;
      TextView deviceInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoTitle == null) {
        break missingId;
      }

      // rootView is cast without a check, so a root that is not a ConstraintLayout raises
      // ClassCastException even after all child lookups succeed.
      return new FragmentDeviceInfoBinding((ConstraintLayout) rootView, deviceInfoBack,
          deviceInfoFirmware, deviceInfoFirmwareErrorContainer, deviceInfoFirmwareValue,
          deviceInfoHowTo, deviceInfoProductType, deviceInfoProductTypeValue, deviceInfoRegulatory,
          deviceInfoSeparator, deviceInfoSerial, deviceInfoSerialValue, deviceInfoTitle);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable
    // package:id/name string, such as one ending in id/device_info_serial, for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
