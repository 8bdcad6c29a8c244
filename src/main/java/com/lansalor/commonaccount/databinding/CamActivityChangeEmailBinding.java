/*
 * Binds cam_activity_change_email, a RelativeLayout form with old, new and confirm email fields
 * and a current password field, plus a change button and its LinearLayout container. Each of the
 * four fields is an EditText paired with a TextInputLayout. inflate builds the view tree and
 * passes it to bind, which looks up ten children in a fixed order and returns a binding only when
 * all are found. fragmentContainer is not looked up: it is the root itself, so it and getRoot
 * refer to the same RelativeLayout.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.google.android.material.textfield.TextInputLayout;

public final class CamActivityChangeEmailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionChangeEmail;

  @NonNull
  public final LinearLayout changeEmailButtonLayout;

  @NonNull
  public final EditText confirmNewEmail;

  @NonNull
  public final TextInputLayout confirmNewEmailTextInput;

  @NonNull
  public final EditText currentPassword;

  @NonNull
  public final TextInputLayout currentPasswordLayout;

  /**
   * This is the same object as rootView, not a child, so adding fragments or views through this
   * field changes the root layout.
   */
  @NonNull
  public final RelativeLayout fragmentContainer;

  @NonNull
  public final EditText newEmail;

  @NonNull
  public final TextInputLayout newEmailTextInput;

  @NonNull
  public final EditText oldEmail;

  @NonNull
  public final TextInputLayout oldEmailTextinput;

  /**
   * Private; bind passes the root twice, once as rootView and once as fragmentContainer.
   */
  private CamActivityChangeEmailBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionChangeEmail, @NonNull LinearLayout changeEmailButtonLayout,
      @NonNull EditText confirmNewEmail, @NonNull TextInputLayout confirmNewEmailTextInput,
      @NonNull EditText currentPassword, @NonNull TextInputLayout currentPasswordLayout,
      @NonNull RelativeLayout fragmentContainer, @NonNull EditText newEmail,
      @NonNull TextInputLayout newEmailTextInput, @NonNull EditText oldEmail,
      @NonNull TextInputLayout oldEmailTextinput) {
    this.rootView = rootView;
    this.actionChangeEmail = actionChangeEmail;
    this.changeEmailButtonLayout = changeEmailButtonLayout;
    this.confirmNewEmail = confirmNewEmail;
    this.confirmNewEmailTextInput = confirmNewEmailTextInput;
    this.currentPassword = currentPassword;
    this.currentPasswordLayout = currentPasswordLayout;
    this.fragmentContainer = fragmentContainer;
    this.newEmail = newEmail;
    this.newEmailTextInput = newEmailTextInput;
    this.oldEmail = oldEmail;
    this.oldEmailTextinput = oldEmailTextinput;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamActivityChangeEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActivityChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params during inflation; attaching happens
    // below.
    View root = inflater.inflate(R.layout.cam_activity_change_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamActivityChangeEmailBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with the id that was not found.
    int id;
    // Each EditText is looked up before its TextInputLayout, and the whole sequence runs in field
    // order; if new_email and old_email were both missing, the message would name new_email
    // because it is checked first.
    missingId: {
      id = R.id.action_change_email;
      Button actionChangeEmail = ViewBindings.findChildViewById(rootView, id);
      if (actionChangeEmail == null) {
        break missingId;
      }

      id = R.id.change_email_button_layout;
      LinearLayout changeEmailButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeEmailButtonLayout == null) {
        break missingId;
      }

      id = R.id.confirm_new_email;
      EditText confirmNewEmail = ViewBindings.findChildViewById(rootView, id);
      if (confirmNewEmail == null) {
        break missingId;
      }

      id = R.id.confirm_new_email_text_input;
      TextInputLayout confirmNewEmailTextInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmNewEmailTextInput == null) {
        break missingId;
      }

      id = R.id.current_password;
      EditText currentPassword = ViewBindings.findChildViewById(rootView, id);
      if (currentPassword == null) {
        break missingId;
      }

      id = R.id.current_password_layout;
      TextInputLayout currentPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentPasswordLayout == null) {
        break missingId;
      }

      // This step does no lookup and does not change id: the root serves as fragmentContainer, so
      // it cannot fail and never appears in the error message.
      RelativeLayout fragmentContainer = (RelativeLayout) rootView;

      id = R.id.new_email;
      EditText newEmail = ViewBindings.findChildViewById(rootView, id);
      if (newEmail == null) {
        break missingId;
      }

      id = R.id.new_email_text_input;
      TextInputLayout newEmailTextInput = ViewBindings.findChildViewById(rootView, id);
      if (newEmailTextInput == null) {
        break missingId;
      }

      id = R.id.old_email;
      EditText oldEmail = ViewBindings.findChildViewById(rootView, id);
      if (oldEmail == null) {
        break missingId;
      }

      id = R.id.old_email_textinput;
      TextInputLayout oldEmailTextinput = ViewBindings.findChildViewById(rootView, id);
      if (oldEmailTextinput == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout here and once above for fragmentContainer; a root of
      // another type throws ClassCastException at the earlier cast, before the new_email and later
      // lookups run.
      return new CamActivityChangeEmailBinding((RelativeLayout) rootView, actionChangeEmail,
          changeEmailButtonLayout, confirmNewEmail, confirmNewEmailTextInput, currentPassword,
          currentPasswordLayout, fragmentContainer, newEmail, newEmailTextInput, oldEmail,
          oldEmailTextinput);
    }
    // id still holds the resource of the last lookup attempted, which is the one that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
