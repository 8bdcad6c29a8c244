/*
 * Provides typed access to the safety-contact-name layout: first and last name fields, a confirm
 * button and a title. inflate loads the layout and calls bind, which checks the four children by
 * ID in order and either builds the binding or throws naming the first one absent. getRoot returns
 * the inflated ConstraintLayout.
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

public final class FragmentAddSafetyContactNameBinding implements ViewBinding {
  /**
   * Root of the inflated layout; no public field exposes it, so getRoot is the only way to reach
   * it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText contactFirstNameField;

  @NonNull
  public final EditText contactLastNameField;

  @NonNull
  public final AppCompatButton contactNameButton;

  @NonNull
  public final TextView contactNameTitle;

  private FragmentAddSafetyContactNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText contactFirstNameField, @NonNull EditText contactLastNameField,
      @NonNull AppCompatButton contactNameButton, @NonNull TextView contactNameTitle) {
    this.rootView = rootView;
    this.contactFirstNameField = contactFirstNameField;
    this.contactLastNameField = contactLastNameField;
    this.contactNameButton = contactNameButton;
    this.contactNameTitle = contactNameTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddSafetyContactNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is left detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddSafetyContactNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView, so bind always gets the layout root; a true attachToParent
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_add_safety_contact_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddSafetyContactNameBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is stored before its search, so after a break id identifies the first missing view;
    // with both name fields absent, the first-name field is the one reported.
    missingId: {
      id = R.id.contact_first_name_field;
      EditText contactFirstNameField = ViewBindings.findChildViewById(rootView, id);
      if (contactFirstNameField == null) {
        break missingId;
      }

      id = R.id.contact_last_name_field;
      EditText contactLastNameField = ViewBindings.findChildViewById(rootView, id);
      if (contactLastNameField == null) {
        break missingId;
      }

      id = R.id.contact_name_button;
      AppCompatButton contactNameButton = ViewBindings.findChildViewById(rootView, id);
      if (contactNameButton == null) {
        break missingId;
      }

      id = R.id.contact_name_title;
      TextView contactNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (contactNameTitle == null) {
        break missingId;
      }

      // Runs only when all four children were found; a non-ConstraintLayout root throws
      // ClassCastException at this cast.
      return new FragmentAddSafetyContactNameBinding((ConstraintLayout) rootView,
          contactFirstNameField, contactLastNameField, contactNameButton, contactNameTitle);
    }
    // Converts the failed ID to its resource name for the error, so no partial binding is
    // returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
