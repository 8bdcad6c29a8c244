/*
 * Binds cam_activity_change_password, a RelativeLayout form with a change password button and old,
 * new and confirm password fields. Each field is an EditText paired with a TextInputLayout.
 * inflate creates the view tree, and bind resolves six children in field order before returning a
 * binding whose fields all point at live views. fragmentContainer is the root itself rather than a
 * child, so it and getRoot return the same object.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.google.android.material.textfield.TextInputLayout;

public final class CamActivityChangePasswordBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionChangePassword;

  @NonNull
  public final EditText confirmNewPassword;

  @NonNull
  public final TextInputLayout confirmNewPasswordLayout;

  /**
   * Refers to rootView, not a separate child view.
   */
  @NonNull
  public final RelativeLayout fragmentContainer;

  @NonNull
  public final EditText newPassword;

  @NonNull
  public final TextInputLayout newPasswordLayout;

  @NonNull
  public final EditText oldPassword;

  @NonNull
  public final TextInputLayout oldPasswordLayout;

  private CamActivityChangePasswordBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionChangePassword, @NonNull EditText confirmNewPassword,
      @NonNull TextInputLayout confirmNewPasswordLayout, @NonNull RelativeLayout fragmentContainer,
      @NonNull EditText newPassword, @NonNull TextInputLayout newPasswordLayout,
      @NonNull EditText oldPassword, @NonNull TextInputLayout oldPasswordLayout) {
    this.rootView = rootView;
    this.actionChangePassword = actionChangePassword;
    this.confirmNewPassword = confirmNewPassword;
    this.confirmNewPasswordLayout = confirmNewPasswordLayout;
    this.fragmentContainer = fragmentContainer;
    this.newPassword = newPassword;
    this.newPasswordLayout = newPasswordLayout;
    this.oldPassword = oldPassword;
    this.oldPasswordLayout = oldPasswordLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cam_activity_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamActivityChangePasswordBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with the id that was not found.
    int id;
    // Six lookups and one cast; if confirm_new_password_layout is the only missing id, the first
    // two checks pass, the third breaks, and the message names confirm_new_password_layout.
    missingId: {
      id = R.id.action_change_password;
      Button actionChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (actionChangePassword == null) {
        break missingId;
      }

      id = R.id.confirm_new_password;
      EditText confirmNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmNewPassword == null) {
        break missingId;
      }

      id = R.id.confirm_new_password_layout;
      TextInputLayout confirmNewPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmNewPasswordLayout == null) {
        break missingId;
      }

      // This sits between lookups but touches neither id nor the view tree, so moving it does not
      // change which id an error names; a root that is not a RelativeLayout fails here with
      // ClassCastException.
      RelativeLayout fragmentContainer = (RelativeLayout) rootView;

      id = R.id.new_password;
      EditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.new_password_layout;
      TextInputLayout newPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordLayout == null) {
        break missingId;
      }

      // old_password and its layout are checked last, so their absence is reported only when every
      // other view exists.
      id = R.id.old_password;
      EditText oldPassword = ViewBindings.findChildViewById(rootView, id);
      if (oldPassword == null) {
        break missingId;
      }

      id = R.id.old_password_layout;
      TextInputLayout oldPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordLayout == null) {
        break missingId;
      }

      return new CamActivityChangePasswordBinding((RelativeLayout) rootView, actionChangePassword,
          confirmNewPassword, confirmNewPasswordLayout, fragmentContainer, newPassword,
          newPasswordLayout, oldPassword, oldPasswordLayout);
    }
    // getResourceName turns the numeric id back into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
