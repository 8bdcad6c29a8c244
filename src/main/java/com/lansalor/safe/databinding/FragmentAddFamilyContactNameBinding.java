/*
 * Binds the views of the add-family-contact-name layout to typed final fields, so callers reach
 * them without repeated lookups. Either inflate overload loads the layout and passes its root to
 * bind. bind looks up each required child by ID, stops at the first one absent and throws, and
 * otherwise builds the holder through the private constructor. getRoot hands back the inflated
 * root for the caller to attach or return as the screen's view. The fields are only valid while
 * that same view tree is in use.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentAddFamilyContactNameBinding implements ViewBinding {
  /**
   * Root view given to bind, cast to ConstraintLayout; it is the same object as parentContainer
   * and is what getRoot returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText addFamilyContactFirstNameField;

  @NonNull
  public final EditText addFamilyContactLastNameField;

  @NonNull
  public final AppCompatButton addFamilyContactNameButton;

  @NonNull
  public final TextView addFamilyContactNameTitle;

  @NonNull
  public final ConstraintLayout adminRightsContainer;

  @NonNull
  public final TextView adminRightsDescription;

  @NonNull
  public final SwitchCompat adminRightsSwitch;

  @NonNull
  public final Guideline guideline;

  /**
   * Not looked up by ID: bind assigns the root itself here, so this always refers to the same
   * object as getRoot().
   */
  @NonNull
  public final ConstraintLayout parentContainer;

  private FragmentAddFamilyContactNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText addFamilyContactFirstNameField,
      @NonNull EditText addFamilyContactLastNameField,
      @NonNull AppCompatButton addFamilyContactNameButton,
      @NonNull TextView addFamilyContactNameTitle,
      @NonNull ConstraintLayout adminRightsContainer,
      @NonNull TextView adminRightsDescription, @NonNull SwitchCompat adminRightsSwitch,
      @NonNull Guideline guideline, @NonNull ConstraintLayout parentContainer) {
    this.rootView = rootView;
    this.addFamilyContactFirstNameField = addFamilyContactFirstNameField;
    this.addFamilyContactLastNameField = addFamilyContactLastNameField;
    this.addFamilyContactNameButton = addFamilyContactNameButton;
    this.addFamilyContactNameTitle = addFamilyContactNameTitle;
    this.adminRightsContainer = adminRightsContainer;
    this.adminRightsDescription = adminRightsDescription;
    this.adminRightsSwitch = adminRightsSwitch;
    this.guideline = guideline;
    this.parentContainer = parentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddFamilyContactNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout parameters from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddFamilyContactNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attaching forced off, so the parent only supplies layout parameters; attaching
    // is done by addView below. Either way bind receives the layout root rather than the parent.
    // With attachToParent true the parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_add_family_contact_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddFamilyContactNameBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break out of this labeled block leaves
    // id naming the first absent view; if both name fields are missing, the error names the
    // first-name field because it is checked first.
    missingId: {
      id = R.id.add_family_contact_first_name_field;
      EditText addFamilyContactFirstNameField = ViewBindings.findChildViewById(rootView, id);
      if (addFamilyContactFirstNameField == null) {
        break missingId;
      }

      id = R.id.add_family_contact_last_name_field;
      EditText addFamilyContactLastNameField = ViewBindings.findChildViewById(rootView, id);
      if (addFamilyContactLastNameField == null) {
        break missingId;
      }

      id = R.id.add_family_contact_name_button;
      AppCompatButton addFamilyContactNameButton = ViewBindings.findChildViewById(rootView, id);
      if (addFamilyContactNameButton == null) {
        break missingId;
      }

      id = R.id.add_family_contact_name_title;
      TextView addFamilyContactNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (addFamilyContactNameTitle == null) {
        break missingId;
      }

      id = R.id.admin_rights_container;
      ConstraintLayout adminRightsContainer = ViewBindings.findChildViewById(rootView, id);
      if (adminRightsContainer == null) {
        break missingId;
      }

      id = R.id.admin_rights_description;
      TextView adminRightsDescription = ViewBindings.findChildViewById(rootView, id);
      if (adminRightsDescription == null) {
        break missingId;
      }

      id = R.id.admin_rights_switch;
      SwitchCompat adminRightsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (adminRightsSwitch == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // The root needs no lookup; a root that is not a ConstraintLayout fails this cast with
      // ClassCastException, which is reached only after every child lookup has passed.
      ConstraintLayout parentContainer = (ConstraintLayout) rootView;

      return new FragmentAddFamilyContactNameBinding((ConstraintLayout) rootView,
          addFamilyContactFirstNameField, addFamilyContactLastNameField, addFamilyContactNameButton,
          addFamilyContactNameTitle, adminRightsContainer, adminRightsDescription, adminRightsSwitch,
          guideline, parentContainer);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its readable
    // resource name for the message, and the throw means no partly filled binding is ever
    // returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
