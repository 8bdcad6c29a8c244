/*
 * Binds the email-entry layout: two EditTexts, each with a Material TextInputLayout, a continue
 * button, a button LinearLayout and the root. Unlike the other fields, fragmentContainer is not
 * looked up; bind takes it from the root itself, so it and rootView name the same RelativeLayout.
 * The rest runs from inflate to bind to the private constructor and fails with
 * NullPointerException on the first missing child.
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

public final class CamFragmentEnterEmailAddressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout changeEmailButtonLayout;

  @NonNull
  public final EditText editEmailPrimary;

  @NonNull
  public final EditText editEmailSecondary;

  /**
   * Same object as rootView, since bind assigns the cast root to it, so changes made through
   * either reference affect one view.
   */
  @NonNull
  public final RelativeLayout fragmentContainer;

  @NonNull
  public final TextInputLayout textInputEmailPrimary;

  @NonNull
  public final TextInputLayout textInputEmailSecondary;

  /**
   * Called only from bind, with the root passed twice: once as rootView and once as
   * fragmentContainer.
   */
  private CamFragmentEnterEmailAddressBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnContinue, @NonNull LinearLayout changeEmailButtonLayout,
      @NonNull EditText editEmailPrimary, @NonNull EditText editEmailSecondary,
      @NonNull RelativeLayout fragmentContainer, @NonNull TextInputLayout textInputEmailPrimary,
      @NonNull TextInputLayout textInputEmailSecondary) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.changeEmailButtonLayout = changeEmailButtonLayout;
    this.editEmailPrimary = editEmailPrimary;
    this.editEmailSecondary = editEmailSecondary;
    this.fragmentContainer = fragmentContainer;
    this.textInputEmailPrimary = textInputEmailPrimary;
    this.textInputEmailSecondary = textInputEmailSecondary;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentEnterEmailAddressBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false), which returns an unattached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentEnterEmailAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, shapes the root's layout params; a true attachToParent with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.cam_fragment_enter_email_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentEnterEmailAddressBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups follow field order. With edit_email_secondary missing, three succeed and the failure
    // names edit_email_secondary.
    missingId: {
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.change_email_button_layout;
      LinearLayout changeEmailButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeEmailButtonLayout == null) {
        break missingId;
      }

      id = R.id.edit_email_primary;
      EditText editEmailPrimary = ViewBindings.findChildViewById(rootView, id);
      if (editEmailPrimary == null) {
        break missingId;
      }

      id = R.id.edit_email_secondary;
      EditText editEmailSecondary = ViewBindings.findChildViewById(rootView, id);
      if (editEmailSecondary == null) {
        break missingId;
      }

      // The root is used directly rather than searched for, so no id is stored and no null check
      // is needed; the cast throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout fragmentContainer = (RelativeLayout) rootView;

      id = R.id.text_input_email_primary;
      TextInputLayout textInputEmailPrimary = ViewBindings.findChildViewById(rootView, id);
      if (textInputEmailPrimary == null) {
        break missingId;
      }

      id = R.id.text_input_email_secondary;
      TextInputLayout textInputEmailSecondary = ViewBindings.findChildViewById(rootView, id);
      if (textInputEmailSecondary == null) {
        break missingId;
      }

      return new CamFragmentEnterEmailAddressBinding((RelativeLayout) rootView, btnContinue,
          changeEmailButtonLayout, editEmailPrimary, editEmailSecondary, fragmentContainer,
          textInputEmailPrimary, textInputEmailSecondary);
    }
    // fragmentContainer never sets id, so a failure here can only name one of the six searched
    // views.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
