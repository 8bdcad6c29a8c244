/*
 * Binds the add-contact screen. Under a ConstraintLayout root it holds add and cancel texts, an
 * add icon, an inner container, an edit field, a list, title and recipient texts, and a guideline.
 * The root is exposed a second time as parentContainer. bind looks up the nine ID-bound children
 * in a fixed order and stops at the first absent one. Only after all are found does it cast the
 * root for parentContainer and build an instance with final fields. The inflate overloads only
 * create the tree, optionally attach it, and call bind.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

/**
 * View Binding class for
 * {@code R.layout.fragment_add_contact}.
 */
public final class FragmentAddContactBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addContactAdd;

  @NonNull
  public final ImageView addContactAddIcon;

  @NonNull
  public final TextView addContactCancel;

  @NonNull
  public final ConstraintLayout addContactContainer;

  @NonNull
  public final EditText addContactField;

  @NonNull
  public final RecyclerView addContactList;

  @NonNull
  public final TextView addContactTitle;

  @NonNull
  public final TextView addContactTo;

  /**
   * A Guideline is required like any visible view. A layout without one under this ID fails to
   * bind.
   */
  @NonNull
  public final Guideline guideline;

  /**
   * Same view as the root.
   */
  @NonNull
  public final ConstraintLayout parentContainer;

  /**
   * The eleven parameters are matched by position. Several share a type, such as the four
   * TextViews and the two ConstraintLayouts, so reordering the call in bind would compile but bind
   * the wrong views.
   */
  private FragmentAddContactBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addContactAdd, @NonNull ImageView addContactAddIcon,
      @NonNull TextView addContactCancel, @NonNull ConstraintLayout addContactContainer,
      @NonNull EditText addContactField, @NonNull RecyclerView addContactList,
      @NonNull TextView addContactTitle, @NonNull TextView addContactTo,
      @NonNull Guideline guideline, @NonNull ConstraintLayout parentContainer) {
    this.rootView = rootView;
    this.addContactAdd = addContactAdd;
    this.addContactAddIcon = addContactAddIcon;
    this.addContactCancel = addContactCancel;
    this.addContactContainer = addContactContainer;
    this.addContactField = addContactField;
    this.addContactList = addContactList;
    this.addContactTitle = addContactTitle;
    this.addContactTo = addContactTo;
    this.guideline = guideline;
    this.parentContainer = parentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_add_contact, parent, false);
    if (attachToParent) {
      // The inflater never attaches, so the root is added here only on request. That requires a
      // non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddContactBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.add_contact_add;
      // The result is assigned to a TextView. A view of another class under add_contact_add throws
      // ClassCastException here rather than taking the missing-view path.
      TextView addContactAdd = ViewBindings.findChildViewById(rootView, id);
      if (addContactAdd == null) {
        break missingId;
      }

      id = R.id.add_contact_add_icon;
      ImageView addContactAddIcon = ViewBindings.findChildViewById(rootView, id);
      if (addContactAddIcon == null) {
        break missingId;
      }

      id = R.id.add_contact_cancel;
      TextView addContactCancel = ViewBindings.findChildViewById(rootView, id);
      if (addContactCancel == null) {
        break missingId;
      }

      id = R.id.add_contact_container;
      ConstraintLayout addContactContainer = ViewBindings.findChildViewById(rootView, id);
      if (addContactContainer == null) {
        break missingId;
      }

      id = R.id.add_contact_field;
      EditText addContactField = ViewBindings.findChildViewById(rootView, id);
      if (addContactField == null) {
        break missingId;
      }

      id = R.id.add_contact_list;
      // The list view must be a RecyclerView. An ordinary view under this ID fails at this
      // assignment.
      RecyclerView addContactList = ViewBindings.findChildViewById(rootView, id);
      if (addContactList == null) {
        break missingId;
      }

      id = R.id.add_contact_title;
      TextView addContactTitle = ViewBindings.findChildViewById(rootView, id);
      if (addContactTitle == null) {
        break missingId;
      }

      id = R.id.add_contact_to;
      TextView addContactTo = ViewBindings.findChildViewById(rootView, id);
      if (addContactTo == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // This cast runs only after every lookup succeeds. A root that is not a ConstraintLayout
      // therefore passes all ID checks and then throws ClassCastException. The cast yields the
      // same object stored as rootView.
      ConstraintLayout parentContainer = (ConstraintLayout) rootView;

      // rootView and parentContainer receive the same object, so either field reaches one view.
      return new FragmentAddContactBinding((ConstraintLayout) rootView, addContactAdd,
          addContactAddIcon, addContactCancel, addContactContainer, addContactField,
          addContactList, addContactTitle, addContactTo, guideline, parentContainer);
    }
    // For example, if the views through add_contact_list exist but add_contact_title does not, id
    // is R.id.add_contact_title. add_contact_to and guideline are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
