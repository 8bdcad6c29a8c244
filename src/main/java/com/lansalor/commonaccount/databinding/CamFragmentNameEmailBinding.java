/*
 * Binds the cam_fragment_name_email layout to a form of name, email and phone fields with their
 * input layouts, a checkbox, an arrow image, a save button and two containers. inflate builds the
 * tree and passes it to bind. bind resolves each child view by id and stops at the first one
 * absent, throwing a NullPointerException that carries that resource name. One field,
 * fragmentContainer, is not looked up at all but is the root view itself, so it and getRoot refer
 * to the same object.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.phonenumber.PhoneNumberInputView;
import com.google.android.material.textfield.TextInputLayout;

public final class CamFragmentNameEmailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionSave;

  @NonNull
  public final AppCompatImageView arrow;

  @NonNull
  public final AppCompatCheckBox checkBoxReceiveCommunication;

  @NonNull
  public final EditText email;

  @NonNull
  public final ConstraintLayout emailContainer;

  @NonNull
  public final TextInputLayout emailTextinput;

  @NonNull
  public final EditText firstName;

  @NonNull
  public final TextInputLayout firstNameInputLayout;

  /**
   * Holds the same RelativeLayout as rootView; bind assigns it from the root, not from a lookup.
   */
  @NonNull
  public final RelativeLayout fragmentContainer;

  @NonNull
  public final EditText lastName;

  @NonNull
  public final TextInputLayout lastNameInputLayout;

  @NonNull
  public final PhoneNumberInputView phoneNumberInput;

  /**
   * Private; bind is the only caller and supplies views already checked for null.
   */
  private CamFragmentNameEmailBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionSave, @NonNull AppCompatImageView arrow,
      @NonNull AppCompatCheckBox checkBoxReceiveCommunication, @NonNull EditText email,
      @NonNull ConstraintLayout emailContainer, @NonNull TextInputLayout emailTextinput,
      @NonNull EditText firstName, @NonNull TextInputLayout firstNameInputLayout,
      @NonNull RelativeLayout fragmentContainer, @NonNull EditText lastName,
      @NonNull TextInputLayout lastNameInputLayout, @NonNull PhoneNumberInputView phoneNumberInput) {
    this.rootView = rootView;
    this.actionSave = actionSave;
    this.arrow = arrow;
    this.checkBoxReceiveCommunication = checkBoxReceiveCommunication;
    this.email = email;
    this.emailContainer = emailContainer;
    this.emailTextinput = emailTextinput;
    this.firstName = firstName;
    this.firstNameInputLayout = firstNameInputLayout;
    this.fragmentContainer = fragmentContainer;
    this.lastName = lastName;
    this.lastNameInputLayout = lastNameInputLayout;
    this.phoneNumberInput = phoneNumberInput;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentNameEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentNameEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout params, not for attachment; the addView below attaches
    // manually, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.cam_fragment_name_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentNameEmailBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before its lookup, so a null result followed by break leaves id naming
    // the absent view. The order is fixed, so if both arrow and email are missing, arrow is
    // reported because it is checked first.
    missingId: {
      id = R.id.action_save;
      Button actionSave = ViewBindings.findChildViewById(rootView, id);
      if (actionSave == null) {
        break missingId;
      }

      id = R.id.arrow;
      AppCompatImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.checkBox_receive_communication;
      AppCompatCheckBox checkBoxReceiveCommunication = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxReceiveCommunication == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.emailContainer;
      ConstraintLayout emailContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailContainer == null) {
        break missingId;
      }

      id = R.id.email_textinput;
      TextInputLayout emailTextinput = ViewBindings.findChildViewById(rootView, id);
      if (emailTextinput == null) {
        break missingId;
      }

      id = R.id.first_name;
      EditText firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.first_name_input_layout;
      TextInputLayout firstNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInputLayout == null) {
        break missingId;
      }

      // The root doubles as fragmentContainer. There is no lookup and no null check, and id is not
      // updated, so a wrong root type fails here with ClassCastException rather than the
      // missing-view message.
      RelativeLayout fragmentContainer = (RelativeLayout) rootView;

      id = R.id.last_name;
      EditText lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.last_name_input_layout;
      TextInputLayout lastNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInputLayout == null) {
        break missingId;
      }

      id = R.id.phone_number_input;
      PhoneNumberInputView phoneNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      // rootView is cast again for the root field; it and fragmentContainer end up as the same
      // instance.
      return new CamFragmentNameEmailBinding((RelativeLayout) rootView, actionSave, arrow,
          checkBoxReceiveCommunication, email, emailContainer, emailTextinput, firstName,
          firstNameInputLayout, fragmentContainer, lastName, lastNameInputLayout, phoneNumberInput);
    }
    // id here is whichever lookup last returned null; getResourceName turns it into a readable
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
