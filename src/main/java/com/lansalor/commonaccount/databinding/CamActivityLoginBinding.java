/*
 * Connects the login layout to fourteen typed fields: thirteen views found by id, plus
 * fragmentContainer, which is the root itself. inflate builds the tree and calls bind. bind checks
 * the thirteen ids in a fixed order, stops at the first absent one and throws naming it, and
 * otherwise passes everything to the private constructor. Views are looked up once, so the fields
 * stay bound to the same objects for the instance's life.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.google.android.material.textfield.TextInputLayout;

public final class CamActivityLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionForgotPassword;

  @NonNull
  public final Button actionLogout;

  @NonNull
  public final Button actionSignIn;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextInputLayout emailInputLayout;

  /**
   * Refers to the same RelativeLayout as rootView and getRoot, not to a separate child, so changes
   * made through either one reach the same view.
   */
  @NonNull
  public final RelativeLayout fragmentContainer;

  @NonNull
  public final LinearLayout layoutForLogo;

  @NonNull
  public final LinearLayout logoLayout;

  @NonNull
  public final EditText password;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final LinearLayout softLogoutLayout;

  @NonNull
  public final LinearLayout trueLoginLayout;

  @NonNull
  public final TextView userEmail;

  private CamActivityLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionForgotPassword, @NonNull Button actionLogout,
      @NonNull Button actionSignIn, @NonNull LinearLayout alwaysBottom, @NonNull EditText email,
      @NonNull TextInputLayout emailInputLayout, @NonNull RelativeLayout fragmentContainer,
      @NonNull LinearLayout layoutForLogo, @NonNull LinearLayout logoLayout,
      @NonNull EditText password, @NonNull TextInputLayout passwordInputLayout,
      @NonNull LinearLayout softLogoutLayout, @NonNull LinearLayout trueLoginLayout,
      @NonNull TextView userEmail) {
    this.rootView = rootView;
    this.actionForgotPassword = actionForgotPassword;
    this.actionLogout = actionLogout;
    this.actionSignIn = actionSignIn;
    this.alwaysBottom = alwaysBottom;
    this.email = email;
    this.emailInputLayout = emailInputLayout;
    this.fragmentContainer = fragmentContainer;
    this.layoutForLogo = layoutForLogo;
    this.logoLayout = logoLayout;
    this.password = password;
    this.passwordInputLayout = passwordInputLayout;
    this.softLogoutLayout = softLogoutLayout;
    this.trueLoginLayout = trueLoginLayout;
    this.userEmail = userEmail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating detached, with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. The root is added to parent below only when asked,
    // which needs a non-null parent, and bind always receives the inflated root.
    View root = inflater.inflate(R.layout.cam_activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamActivityLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The lookup order is the order of failure reporting. With both action_forgot_password and
    // email absent, only action_forgot_password is named, because its check breaks out first and
    // the later assignments to id never run.
    missingId: {
      id = R.id.action_forgot_password;
      Button actionForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (actionForgotPassword == null) {
        break missingId;
      }

      id = R.id.action_logout;
      Button actionLogout = ViewBindings.findChildViewById(rootView, id);
      if (actionLogout == null) {
        break missingId;
      }

      id = R.id.action_sign_in;
      Button actionSignIn = ViewBindings.findChildViewById(rootView, id);
      if (actionSignIn == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_input_layout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      // Not found by id but taken from the root by cast, so it needs no check and cannot cause a
      // break. A root that is not a RelativeLayout throws ClassCastException here, before any
      // later id is tried.
      RelativeLayout fragmentContainer = (RelativeLayout) rootView;

      id = R.id.layout_for_logo;
      LinearLayout layoutForLogo = ViewBindings.findChildViewById(rootView, id);
      if (layoutForLogo == null) {
        break missingId;
      }

      id = R.id.logoLayout;
      LinearLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_input_layout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.softLogoutLayout;
      LinearLayout softLogoutLayout = ViewBindings.findChildViewById(rootView, id);
      if (softLogoutLayout == null) {
        break missingId;
      }

      id = R.id.trueLoginLayout;
      LinearLayout trueLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (trueLoginLayout == null) {
        break missingId;
      }

      id = R.id.userEmail;
      TextView userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeeded; rootView and fragmentContainer get the
      // same object.
      return new CamActivityLoginBinding((RelativeLayout) rootView, actionForgotPassword,
          actionLogout, actionSignIn, alwaysBottom, email, emailInputLayout, fragmentContainer,
          layoutForLogo, logoLayout, password, passwordInputLayout, softLogoutLayout,
          trueLoginLayout, userEmail);
    }
    // The resource name, such as one ending in id/password, is appended to the message of the
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
