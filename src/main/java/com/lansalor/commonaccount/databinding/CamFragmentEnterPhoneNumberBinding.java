/*
 * Binds the cam_fragment_enter_phone_number layout to typed fields: a button, an image, a
 * CountryCodePicker, and an EditText with its TextInputLayout. A caller either inflates the layout
 * through one of the inflate overloads or passes an already inflated tree to bind, and both paths
 * end in bind. bind looks up each view once and stores it in a final field. If any view is
 * missing, it throws a NullPointerException naming that resource, so a returned binding has every
 * field non-null.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.CountryPicker.CountryCodePicker;
import com.google.android.material.textfield.TextInputLayout;

public final class CamFragmentEnterPhoneNumberBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionAddPhoneNumber;

  @NonNull
  public final ImageView camNavBarStep;

  @NonNull
  public final CountryCodePicker phoneNumber;

  @NonNull
  public final EditText phoneNumberText;

  @NonNull
  public final TextInputLayout phoneNumberTextInputLayout;

  /**
   * Private so that instances come only from bind, after every view has passed its null check.
   */
  private CamFragmentEnterPhoneNumberBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionAddPhoneNumber, @NonNull ImageView camNavBarStep,
      @NonNull CountryCodePicker phoneNumber, @NonNull EditText phoneNumberText,
      @NonNull TextInputLayout phoneNumberTextInputLayout) {
    this.rootView = rootView;
    this.actionAddPhoneNumber = actionAddPhoneNumber;
    this.camNavBarStep = camNavBarStep;
    this.phoneNumber = phoneNumber;
    this.phoneNumberText = phoneNumberText;
    this.phoneNumberTextInputLayout = phoneNumberTextInputLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the root gets no container layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static CamFragmentEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for parent's type without
    // attaching, so root stays the layout's own root. Attachment is then done by hand below, which
    // means parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.cam_fragment_enter_phone_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentEnterPhoneNumberBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each lookup, so when a lookup returns null and breaks out of this
    // labeled block, id still holds the missing view's id. Checks run in field order and only the
    // first missing view is reported; for example, if both phone_number and phone_number_text are
    // absent, the message names phone_number.
    missingId: {
      id = R.id.action_add_phone_number;
      Button actionAddPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (actionAddPhoneNumber == null) {
        break missingId;
      }

      id = R.id.cam_nav_bar_step;
      ImageView camNavBarStep = ViewBindings.findChildViewById(rootView, id);
      if (camNavBarStep == null) {
        break missingId;
      }

      id = R.id.phone_number;
      CountryCodePicker phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.phone_number_text;
      EditText phoneNumberText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberText == null) {
        break missingId;
      }

      id = R.id.phone_number_text_input_layout;
      TextInputLayout phoneNumberTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberTextInputLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a RelativeLayout.
      return new CamFragmentEnterPhoneNumberBinding((RelativeLayout) rootView, actionAddPhoneNumber,
          camNavBarStep, phoneNumber, phoneNumberText, phoneNumberTextInputLayout);
    }
    // getResourceName turns the int id into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
