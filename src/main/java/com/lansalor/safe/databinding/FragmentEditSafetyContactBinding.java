/*
 * Inflates or wraps the edit-safety-contact layout and holds typed references to its root and
 * seven child views, so callers avoid repeated lookups. Both inflate overloads end in bind. bind
 * resolves each id under the root in a fixed order, then either builds the binding or throws
 * naming the first id it could not find.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentEditSafetyContactBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView editSafetyContactBack;

  @NonNull
  public final EditText editSafetyContactFirstNameField;

  @NonNull
  public final EditText editSafetyContactLastNameField;

  @NonNull
  public final TextView editSafetyContactName;

  @NonNull
  public final TextView editSafetyContactRemove;

  @NonNull
  public final View editSafetyContactSeparator;

  @NonNull
  public final TextView editSafetyContactTitle;

  /**
   * Only bind calls this, after every argument has passed its null check, so each public field is
   * set once and is never null.
   */
  private FragmentEditSafetyContactBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView editSafetyContactBack, @NonNull EditText editSafetyContactFirstNameField,
      @NonNull EditText editSafetyContactLastNameField, @NonNull TextView editSafetyContactName,
      @NonNull TextView editSafetyContactRemove, @NonNull View editSafetyContactSeparator,
      @NonNull TextView editSafetyContactTitle) {
    this.rootView = rootView;
    this.editSafetyContactBack = editSafetyContactBack;
    this.editSafetyContactFirstNameField = editSafetyContactFirstNameField;
    this.editSafetyContactLastNameField = editSafetyContactLastNameField;
    this.editSafetyContactName = editSafetyContactName;
    this.editSafetyContactRemove = editSafetyContactRemove;
    this.editSafetyContactSeparator = editSafetyContactSeparator;
    this.editSafetyContactTitle = editSafetyContactTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is returned detached and its layout parameters are not built from a
   * container; the caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static FragmentEditSafetyContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditSafetyContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach. parent only supplies layout parameters, and attaching
    // is left to addView below, so the returned view is the layout root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_edit_safety_contact, parent, false);
    // attachToParent true needs a non-null parent, because parent is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditSafetyContactBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Each failed check jumps out of this labeled block with id still set to the view that failed;
    // the only normal exit is the return at its end. Example: if edit_safety_contact_remove is
    // absent, the first four lookups pass and that id is the one reported.
    missingId: {
      id = R.id.edit_safety_contact_back;
      ImageView editSafetyContactBack = ViewBindings.findChildViewById(rootView, id);
      if (editSafetyContactBack == null) {
        break missingId;
      }

      id = R.id.edit_safety_contact_first_name_field;
      EditText editSafetyContactFirstNameField = ViewBindings.findChildViewById(rootView, id);
      if (editSafetyContactFirstNameField == null) {
        break missingId;
      }

      id = R.id.edit_safety_contact_last_name_field;
      EditText editSafetyContactLastNameField = ViewBindings.findChildViewById(rootView, id);
      if (editSafetyContactLastNameField == null) {
        break missingId;
      }

      id = R.id.edit_safety_contact_name;
      TextView editSafetyContactName = ViewBindings.findChildViewById(rootView, id);
      if (editSafetyContactName == null) {
        break missingId;
      }

      id = R.id.edit_safety_contact_remove;
      TextView editSafetyContactRemove = ViewBindings.findChildViewById(rootView, id);
      if (editSafetyContactRemove == null) {
        break missingId;
      }

      id = R.id.edit_safety_contact_separator;
      View editSafetyContactSeparator = ViewBindings.findChildViewById(rootView, id);
      if (editSafetyContactSeparator == null) {
        break missingId;
      }

      id = R.id.edit_safety_contact_title;
      TextView editSafetyContactTitle = ViewBindings.findChildViewById(rootView, id);
      if (editSafetyContactTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // seven children were found.
      return new FragmentEditSafetyContactBinding((ConstraintLayout) rootView,
          editSafetyContactBack, editSafetyContactFirstNameField, editSafetyContactLastNameField,
          editSafetyContactName, editSafetyContactRemove, editSafetyContactSeparator,
          editSafetyContactTitle);
    }
    // getResourceName gives the id in package:type/name form. A missing view ends in
    // NullPointerException rather than a null return, so no partly bound object escapes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
