/*
 * Wraps the fragment_device_name layout, giving typed access to its root ConstraintLayout and five
 * children, among them an EditText and an AppCompatButton. inflate builds the tree and calls bind.
 * bind finds each child by id in a fixed order and throws a NullPointerException naming the first
 * id it cannot find; otherwise it fills the private constructor, so each final field is non-null.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentDeviceNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView deviceNameBack;

  /**
   * Declared as EditText, so a view with device_name_field of another class makes bind fail with
   * ClassCastException.
   */
  @NonNull
  public final EditText deviceNameField;

  @NonNull
  public final AppCompatButton deviceNameSave;

  @NonNull
  public final View deviceNameSeparator;

  @NonNull
  public final TextView deviceNameTitle;

  /**
   * Only bind calls this, and only after all five lookups returned views.
   */
  private FragmentDeviceNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView deviceNameBack, @NonNull EditText deviceNameField,
      @NonNull AppCompatButton deviceNameSave, @NonNull View deviceNameSeparator,
      @NonNull TextView deviceNameTitle) {
    this.rootView = rootView;
    this.deviceNameBack = deviceNameBack;
    this.deviceNameField = deviceNameField;
    this.deviceNameSave = deviceNameSave;
    this.deviceNameSeparator = deviceNameSeparator;
    this.deviceNameTitle = deviceNameTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false hands attachment to the addView below; parent must be non-null whenever attachToParent
    // is true, and otherwise serves only for LayoutParams.
    View root = inflater.inflate(R.layout.fragment_device_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceNameBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so after a break it still names the missing view; with
    // device_name_save and device_name_title both absent, only device_name_save is reported, since
    // lookups stop at the first failure.
    missingId: {
      id = R.id.device_name_back;
      ImageView deviceNameBack = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameBack == null) {
        break missingId;
      }

      id = R.id.device_name_field;
      EditText deviceNameField = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameField == null) {
        break missingId;
      }

      id = R.id.device_name_save;
      AppCompatButton deviceNameSave = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameSave == null) {
        break missingId;
      }

      id = R.id.device_name_separator;
      // A plain View field, so any widget class under device_name_separator passes this lookup.
      View deviceNameSeparator = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameSeparator == null) {
        break missingId;
      }

      id = R.id.device_name_title;
      TextView deviceNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTitle == null) {
        break missingId;
      }

      // The unchecked cast makes a root other than ConstraintLayout fail here with
      // ClassCastException.
      return new FragmentDeviceNameBinding((ConstraintLayout) rootView, deviceNameBack,
          deviceNameField, deviceNameSave, deviceNameSeparator, deviceNameTitle);
    }
    // getResourceName turns the failing numeric id into its package:id/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
