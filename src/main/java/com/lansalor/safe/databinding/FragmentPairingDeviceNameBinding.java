/*
 * Gives typed access to the four required views of the fragment_pairing_device_name layout. Both
 * inflate overloads build the tree and pass its root to bind. bind finds the bottom sheet, the
 * name field, the save button and the title by id in that order, and throws on the first one
 * missing. Only the private constructor sets the final fields.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.lansalor.safe.ui.BottomSheetLayout;

public final class FragmentPairingDeviceNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A BottomSheetLayout from the app's ui package; bind only locates it and leaves its state as
   * the layout declares it.
   */
  @NonNull
  public final BottomSheetLayout bottomSheet;

  @NonNull
  public final EditText pairingDeviceNameField;

  @NonNull
  public final AppCompatButton pairingDeviceNameSave;

  @NonNull
  public final TextView pairingDeviceNameTitle;

  /**
   * Private and called only from bind, after every child has passed its null check.
   */
  private FragmentPairingDeviceNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetLayout bottomSheet, @NonNull EditText pairingDeviceNameField,
      @NonNull AppCompatButton pairingDeviceNameSave, @NonNull TextView pairingDeviceNameTitle) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.pairingDeviceNameField = pairingDeviceNameField;
    this.pairingDeviceNameSave = pairingDeviceNameSave;
    this.pairingDeviceNameTitle = pairingDeviceNameTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPairingDeviceNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPairingDeviceNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; the parent only supplies layout params, and addView below does
    // the attaching, so the layout's root is what gets bound. attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_pairing_device_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPairingDeviceNameBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the id of the current lookup, so after a break the code below reports the first
    // missing view in the order bottomSheet, field, save, title.
    missingId: {
      id = R.id.bottomSheet;
      BottomSheetLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.pairing_device_name_field;
      EditText pairingDeviceNameField = ViewBindings.findChildViewById(rootView, id);
      if (pairingDeviceNameField == null) {
        break missingId;
      }

      id = R.id.pairing_device_name_save;
      AppCompatButton pairingDeviceNameSave = ViewBindings.findChildViewById(rootView, id);
      if (pairingDeviceNameSave == null) {
        break missingId;
      }

      id = R.id.pairing_device_name_title;
      TextView pairingDeviceNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (pairingDeviceNameTitle == null) {
        break missingId;
      }

      // The root is cast only here, after all four lookups. A root that is not a ConstraintLayout
      // fails with ClassCastException only once every child has been found.
      return new FragmentPairingDeviceNameBinding((ConstraintLayout) rootView, bottomSheet,
          pairingDeviceNameField, pairingDeviceNameSave, pairingDeviceNameTitle);
    }
    // Turns the failing id into its package-qualified resource name, so the message names the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
