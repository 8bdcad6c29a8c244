/*
 * Wraps the cam_enter_password_dialog layout: a LinearLayout root with a continue button, a
 * message text, a cancel image, a password EditText and its TextInputLayout. inflate builds the
 * tree from the layout resource and passes its root to bind. bind finds the five children by id in
 * a fixed order. The first one missing aborts the whole bind with a NullPointerException carrying
 * that view's resource name. Nothing is cached: each inflate or bind call yields a new object over
 * the views it was given.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.google.android.material.textfield.TextInputLayout;

public final class CamEnterPasswordDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionContinue;

  @NonNull
  public final TextView assistatPinDialogMessage;

  @NonNull
  public final ImageView cancelDialog;

  /**
   * The EditText and the TextInputLayout are bound as two separate fields, each found by its own
   * id, so both ids must exist in the layout.
   */
  @NonNull
  public final EditText password;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  private CamEnterPasswordDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button actionContinue, @NonNull TextView assistatPinDialogMessage,
      @NonNull ImageView cancelDialog, @NonNull EditText password,
      @NonNull TextInputLayout passwordInputLayout) {
    this.rootView = rootView;
    this.actionContinue = actionContinue;
    this.assistatPinDialogMessage = assistatPinDialogMessage;
    this.cancelDialog = cancelDialog;
    this.password = password;
    this.passwordInputLayout = passwordInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamEnterPasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamEnterPasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cam_enter_password_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamEnterPasswordDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The account-created and account-linked bindings use the same R.id.action_continue
      // constant. Each lookup searches only under its own rootView, so the views do not clash.
      id = R.id.action_continue;
      Button actionContinue = ViewBindings.findChildViewById(rootView, id);
      if (actionContinue == null) {
        break missingId;
      }

      id = R.id.assistatPinDialogMessage;
      TextView assistatPinDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (assistatPinDialogMessage == null) {
        break missingId;
      }

      id = R.id.cancelDialog;
      ImageView cancelDialog = ViewBindings.findChildViewById(rootView, id);
      if (cancelDialog == null) {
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

      // The cast demands a LinearLayout root. A bind on a view of another type passes every lookup
      // and then throws ClassCastException here.
      return new CamEnterPasswordDialogBinding((LinearLayout) rootView, actionContinue,
          assistatPinDialogMessage, cancelDialog, password, passwordInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
