/*
 * Binds the fragment_device_management layout, exposing fifteen identified children and the root
 * ConstraintLayout as final typed fields. Both inflate overloads build the tree from the layout
 * resource and delegate to bind. bind performs one lookup per child in declaration order, and the
 * first missing id ends the sequence with a NullPointerException naming that id. When all fifteen
 * are present, the private constructor stores them, so callers never see a half-filled binding.
 * The instance holds the views for as long as the binding lives and owns no other state.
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

public final class FragmentDeviceManagementBinding implements ViewBinding {
  /**
   * Never exposed directly; getRoot returns it, and bind's cast makes sure it is a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView deviceManagementBatteryField;

  @NonNull
  public final ImageView deviceManagementBatteryImage;

  /**
   * Declared as plain View, so the lookup for device_management_battery_padding accepts any widget
   * type and offers only View methods.
   */
  @NonNull
  public final View deviceManagementBatteryPadding;

  @NonNull
  public final TextView deviceManagementBatteryValue;

  @NonNull
  public final ImageView deviceManagementClose;

  @NonNull
  public final TextView deviceManagementDeviceInfo;

  @NonNull
  public final ImageView deviceManagementImage;

  @NonNull
  public final TextView deviceManagementMuteNotifications;

  @NonNull
  public final TextView deviceManagementNameField;

  @NonNull
  public final TextView deviceManagementNameValue;

  @NonNull
  public final TextView deviceManagementRemoveDevice;

  /**
   * Typed as LinearLayout; a view with this id of any other class makes bind throw
   * ClassCastException instead of the missing-view NullPointerException.
   */
  @NonNull
  public final LinearLayout deviceManagementStatusErrorContainer;

  @NonNull
  public final TextView deviceManagementStatusField;

  @NonNull
  public final TextView deviceManagementStatusValue;

  @NonNull
  public final TextView deviceManagementSupport;

  /**
   * Takes every child in the order bind finds them; it is private, so fields can only be filled
   * with non-null views that bind has checked.
   */
  private FragmentDeviceManagementBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView deviceManagementBatteryField,
      @NonNull ImageView deviceManagementBatteryImage, @NonNull View deviceManagementBatteryPadding,
      @NonNull TextView deviceManagementBatteryValue, @NonNull ImageView deviceManagementClose,
      @NonNull TextView deviceManagementDeviceInfo, @NonNull ImageView deviceManagementImage,
      @NonNull TextView deviceManagementMuteNotifications,
      @NonNull TextView deviceManagementNameField, @NonNull TextView deviceManagementNameValue,
      @NonNull TextView deviceManagementRemoveDevice,
      @NonNull LinearLayout deviceManagementStatusErrorContainer,
      @NonNull TextView deviceManagementStatusField, @NonNull TextView deviceManagementStatusValue,
      @NonNull TextView deviceManagementSupport) {
    this.rootView = rootView;
    this.deviceManagementBatteryField = deviceManagementBatteryField;
    this.deviceManagementBatteryImage = deviceManagementBatteryImage;
    this.deviceManagementBatteryPadding = deviceManagementBatteryPadding;
    this.deviceManagementBatteryValue = deviceManagementBatteryValue;
    this.deviceManagementClose = deviceManagementClose;
    this.deviceManagementDeviceInfo = deviceManagementDeviceInfo;
    this.deviceManagementImage = deviceManagementImage;
    this.deviceManagementMuteNotifications = deviceManagementMuteNotifications;
    this.deviceManagementNameField = deviceManagementNameField;
    this.deviceManagementNameValue = deviceManagementNameValue;
    this.deviceManagementRemoveDevice = deviceManagementRemoveDevice;
    this.deviceManagementStatusErrorContainer = deviceManagementStatusErrorContainer;
    this.deviceManagementStatusField = deviceManagementStatusField;
    this.deviceManagementStatusValue = deviceManagementStatusValue;
    this.deviceManagementSupport = deviceManagementSupport;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment; the caller then places the
    // returned root into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false on purpose, so a non-null parent only lends LayoutParams and
    // attachment happens in the explicit addView call; that call needs parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_device_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the freshly inflated root whether or not it was attached, so the same
    // missing-view checks apply on both paths.
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceManagementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the most recent id looked up, which is the one that failed when a break
    // jumps out. For example, if device_management_close and device_management_support are both
    // missing, the exception names device_management_close, the fifth lookup, and the remaining
    // ten are never tried.
    missingId: {
      id = R.id.device_management_battery_field;
      TextView deviceManagementBatteryField = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementBatteryField == null) {
        break missingId;
      }

      id = R.id.device_management_battery_image;
      ImageView deviceManagementBatteryImage = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementBatteryImage == null) {
        break missingId;
      }

      id = R.id.device_management_battery_padding;
      View deviceManagementBatteryPadding = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementBatteryPadding == null) {
        break missingId;
      }

      id = R.id.device_management_battery_value;
      TextView deviceManagementBatteryValue = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementBatteryValue == null) {
        break missingId;
      }

      id = R.id.device_management_close;
      ImageView deviceManagementClose = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementClose == null) {
        break missingId;
      }

      id = R.id.device_management_device_info;
      TextView deviceManagementDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementDeviceInfo == null) {
        break missingId;
      }

      id = R.id.device_management_image;
      ImageView deviceManagementImage = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementImage == null) {
        break missingId;
      }

      id = R.id.device_management_mute_notifications;
      TextView deviceManagementMuteNotifications = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementMuteNotifications == null) {
        break missingId;
      }

      id = R.id.device_management_name_field;
      TextView deviceManagementNameField = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementNameField == null) {
        break missingId;
      }

      id = R.id.device_management_name_value;
      TextView deviceManagementNameValue = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementNameValue == null) {
        break missingId;
      }

      id = R.id.device_management_remove_device;
      TextView deviceManagementRemoveDevice = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementRemoveDevice == null) {
        break missingId;
      }

      id = R.id.device_management_status_error_container;
      // The generic return type is inferred from this declaration, so a non-LinearLayout view
      // under this id fails on assignment with ClassCastException.
      LinearLayout deviceManagementStatusErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementStatusErrorContainer == null) {
        break missingId;
      }

      id = R.id.device_management_status_field;
      TextView deviceManagementStatusField = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementStatusField == null) {
        break missingId;
      }

      id = R.id.device_management_status_value;
      TextView deviceManagementStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementStatusValue == null) {
        break missingId;
      }

      id = R.id.device_management_support;
      TextView deviceManagementSupport = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementSupport == null) {
        break missingId;
      }

      // The root is cast here, after all fifteen children have been found; a root that is not a
      // ConstraintLayout fails with ClassCastException at this point.
      return new FragmentDeviceManagementBinding((ConstraintLayout) rootView,
          deviceManagementBatteryField, deviceManagementBatteryImage,
          deviceManagementBatteryPadding, deviceManagementBatteryValue, deviceManagementClose,
          deviceManagementDeviceInfo, deviceManagementImage, deviceManagementMuteNotifications,
          deviceManagementNameField, deviceManagementNameValue, deviceManagementRemoveDevice,
          deviceManagementStatusErrorContainer, deviceManagementStatusField,
          deviceManagementStatusValue, deviceManagementSupport);
    }
    // Only a break reaches this line; getResourceName resolves the numeric id to its
    // package:id/name form so the message points at the layout entry that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
