/*
 * Binds the cam_phone_number_field layout, a ConstraintLayout holding a CountryCodePicker, an
 * EditText and a TextInputLayout. Inflation passes the root to bind, which finds the picker and
 * the edit text and then casts the root into phoneNumberRootLayout. It then finds the text input
 * layout and throws with the resource name of the first id not found. The resulting fields are
 * final and, once built, are never null.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.CountryPicker.CountryCodePicker;
import com.google.android.material.textfield.TextInputLayout;

public final class CamPhoneNumberFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final EditText phoneNumberEditText;

  /**
   * Refers to the root view itself, the same object getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout phoneNumberRootLayout;

  @NonNull
  public final TextInputLayout phoneNumberTextInputLayout;

  /**
   * Private; only bind calls it, with every argument already checked.
   */
  private CamPhoneNumberFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull CountryCodePicker countryCodePicker, @NonNull EditText phoneNumberEditText,
      @NonNull ConstraintLayout phoneNumberRootLayout,
      @NonNull TextInputLayout phoneNumberTextInputLayout) {
    this.rootView = rootView;
    this.countryCodePicker = countryCodePicker;
    this.phoneNumberEditText = phoneNumberEditText;
    this.phoneNumberRootLayout = phoneNumberRootLayout;
    this.phoneNumberTextInputLayout = phoneNumberTextInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamPhoneNumberFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamPhoneNumberFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; any parent contributes layout parameters only, and
    // attachToParent true needs it to be non-null.
    View root = inflater.inflate(R.layout.cam_phone_number_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamPhoneNumberFieldBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.country_code_picker;
      // Typed as the CountryCodePicker class from this package's util code, so the view under this
      // id must be of that class.
      CountryCodePicker countryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      id = R.id.phone_number_edit_text;
      EditText phoneNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberEditText == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only after the picker and edit text were found.
      ConstraintLayout phoneNumberRootLayout = (ConstraintLayout) rootView;

      id = R.id.phone_number_text_input_layout;
      TextInputLayout phoneNumberTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberTextInputLayout == null) {
        break missingId;
      }

      // Reached after all three lookups succeed; the root is cast once more for the private root
      // field.
      return new CamPhoneNumberFieldBinding((ConstraintLayout) rootView, countryCodePicker,
          phoneNumberEditText, phoneNumberRootLayout, phoneNumberTextInputLayout);
    }
    // Names the first missing id. For example, a layout lacking only
    // phone_number_text_input_layout fails here with that name after the first two lookups and the
    // root cast pass.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
