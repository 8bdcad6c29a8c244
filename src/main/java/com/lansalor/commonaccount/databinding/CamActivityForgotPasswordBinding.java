/*
 * Connects the forgot-password layout to typed view fields. Either inflate method builds the view
 * tree and hands its root to bind, which finds seven required descendants by id and passes them,
 * with the root, to the private constructor. A missing id makes bind throw instead of returning a
 * partial object, so each public field of a returned instance is non-null.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.google.android.material.textfield.TextInputLayout;

public final class CamActivityForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionResetPassword;

  @NonNull
  public final LinearLayout actionResetPasswordLayout;

  @NonNull
  public final EditText emailForgotPassword;

  @NonNull
  public final TextView forgotPasswordDesc;

  @NonNull
  public final TextInputLayout forgotPasswordInputLayout;

  @NonNull
  public final ScrollView forgotPasswordStep1;

  @NonNull
  public final LinearLayout forgotPasswordStep2;

  /**
   * Private, so bind is the only route to an instance; the fields it fills are final and set once
   * here.
   */
  private CamActivityForgotPasswordBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionResetPassword, @NonNull LinearLayout actionResetPasswordLayout,
      @NonNull EditText emailForgotPassword, @NonNull TextView forgotPasswordDesc,
      @NonNull TextInputLayout forgotPasswordInputLayout, @NonNull ScrollView forgotPasswordStep1,
      @NonNull LinearLayout forgotPasswordStep2) {
    this.rootView = rootView;
    this.actionResetPassword = actionResetPassword;
    this.actionResetPasswordLayout = actionResetPasswordLayout;
    this.emailForgotPassword = emailForgotPassword;
    this.forgotPasswordDesc = forgotPasswordDesc;
    this.forgotPasswordInputLayout = forgotPasswordInputLayout;
    this.forgotPasswordStep1 = forgotPasswordStep1;
    this.forgotPasswordStep2 = forgotPasswordStep2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated root itself rather
    // than parent, and parent is used only to resolve the root's layout params. When
    // attachToParent is true, parent must be non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.cam_activity_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamActivityForgotPasswordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // id is assigned before every lookup so that, on a break, it still names the lookup that
      // failed. Example: if the first two views are found but email_forgot_password is not, the
      // block is left with id equal to R.id.email_forgot_password.
      id = R.id.action_reset_password;
      // The result takes the type of the variable, so a view of another class under this id fails
      // here with a ClassCastException, not with a null.
      Button actionResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (actionResetPassword == null) {
        break missingId;
      }

      id = R.id.action_reset_password_layout;
      LinearLayout actionResetPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionResetPasswordLayout == null) {
        break missingId;
      }

      id = R.id.email_forgot_password;
      EditText emailForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (emailForgotPassword == null) {
        break missingId;
      }

      id = R.id.forgot_password_desc;
      TextView forgotPasswordDesc = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordDesc == null) {
        break missingId;
      }

      id = R.id.forgot_password_input_layout;
      TextInputLayout forgotPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordInputLayout == null) {
        break missingId;
      }

      id = R.id.forgotPasswordStep1;
      ScrollView forgotPasswordStep1 = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordStep1 == null) {
        break missingId;
      }

      id = R.id.forgotPasswordStep2;
      LinearLayout forgotPasswordStep2 = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordStep2 == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a RelativeLayout.
      return new CamActivityForgotPasswordBinding((RelativeLayout) rootView, actionResetPassword,
          actionResetPasswordLayout, emailForgotPassword, forgotPasswordDesc,
          forgotPasswordInputLayout, forgotPasswordStep1, forgotPasswordStep2);
    }
    // getResourceName gives the full package:type/entry form, so the message ends in
    // id/email_forgot_password for the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
