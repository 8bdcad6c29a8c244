/*
 * Binds the fragment_safety_contacts layout to typed fields. These are a title, a description, a
 * separator, close and add icons, a clickable region, a nudge view, and two contact rows that each
 * have a container plus initial, name and number texts. inflate builds the view tree and hands its
 * root to bind. bind resolves fifteen children by id in a fixed order and takes the root itself as
 * safetyContactsParentContainer. It then either constructs the binding or throws naming the first
 * id it could not find. The two rows are separate fixed fields, so the binding exposes exactly two
 * contact slots.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

/**
 * All sixteen public view fields are final and non-null once bind returns; instances come only
 * from bind or inflate.
 */
public final class FragmentSafetyContactsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View nudge;

  @NonNull
  public final ImageView safetyContactsAddIcon;

  @NonNull
  public final View safetyContactsClickableRegion;

  @NonNull
  public final ImageView safetyContactsCloseIcon;

  @NonNull
  public final TextView safetyContactsDescription;

  /**
   * Groups the first row's texts. The initial, name and number fields are looked up from the root,
   * not from this container, so each is found wherever it sits under the root.
   */
  @NonNull
  public final ConstraintLayout safetyContactsFirstContactContainer;

  @NonNull
  public final TextView safetyContactsFirstContactInitial;

  @NonNull
  public final TextView safetyContactsFirstContactName;

  @NonNull
  public final TextView safetyContactsFirstContactNumber;

  @NonNull
  public final ConstraintLayout safetyContactsParentContainer;

  @NonNull
  public final ConstraintLayout safetyContactsSecondContactContainer;

  @NonNull
  public final TextView safetyContactsSecondContactInitial;

  @NonNull
  public final TextView safetyContactsSecondContactName;

  @NonNull
  public final TextView safetyContactsSecondContactNumber;

  @NonNull
  public final View safetyContactsSeparator;

  @NonNull
  public final TextView safetyContactsTitle;

  /**
   * Argument order must match the call in bind. Many neighbouring parameters share a type, such as
   * the six TextViews of the two rows, so swapped first and second row arguments would compile and
   * bind the wrong views.
   */
  private FragmentSafetyContactsBinding(@NonNull ConstraintLayout rootView, @NonNull View nudge,
      @NonNull ImageView safetyContactsAddIcon, @NonNull View safetyContactsClickableRegion,
      @NonNull ImageView safetyContactsCloseIcon, @NonNull TextView safetyContactsDescription,
      @NonNull ConstraintLayout safetyContactsFirstContactContainer,
      @NonNull TextView safetyContactsFirstContactInitial,
      @NonNull TextView safetyContactsFirstContactName,
      @NonNull TextView safetyContactsFirstContactNumber,
      @NonNull ConstraintLayout safetyContactsParentContainer,
      @NonNull ConstraintLayout safetyContactsSecondContactContainer,
      @NonNull TextView safetyContactsSecondContactInitial,
      @NonNull TextView safetyContactsSecondContactName,
      @NonNull TextView safetyContactsSecondContactNumber, @NonNull View safetyContactsSeparator,
      @NonNull TextView safetyContactsTitle) {
    this.rootView = rootView;
    this.nudge = nudge;
    this.safetyContactsAddIcon = safetyContactsAddIcon;
    this.safetyContactsClickableRegion = safetyContactsClickableRegion;
    this.safetyContactsCloseIcon = safetyContactsCloseIcon;
    this.safetyContactsDescription = safetyContactsDescription;
    this.safetyContactsFirstContactContainer = safetyContactsFirstContactContainer;
    this.safetyContactsFirstContactInitial = safetyContactsFirstContactInitial;
    this.safetyContactsFirstContactName = safetyContactsFirstContactName;
    this.safetyContactsFirstContactNumber = safetyContactsFirstContactNumber;
    this.safetyContactsParentContainer = safetyContactsParentContainer;
    this.safetyContactsSecondContactContainer = safetyContactsSecondContactContainer;
    this.safetyContactsSecondContactInitial = safetyContactsSecondContactInitial;
    this.safetyContactsSecondContactName = safetyContactsSecondContactName;
    this.safetyContactsSecondContactNumber = safetyContactsSecondContactNumber;
    this.safetyContactsSeparator = safetyContactsSeparator;
    this.safetyContactsTitle = safetyContactsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSafetyContactsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root unattached and without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSafetyContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only for the root's layout params.
    View root = inflater.inflate(R.layout.fragment_safety_contacts, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSafetyContactsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each break leaves id at the lookup that failed and skips the constructor. For example, if
    // safety_contacts_second_contact_container is absent, nine lookups and the root cast have
    // already succeeded. id then holds that container's id, and the message names only it, even if
    // later ids are missing too.
    missingId: {
      id = R.id.nudge;
      View nudge = ViewBindings.findChildViewById(rootView, id);
      if (nudge == null) {
        break missingId;
      }

      id = R.id.safety_contacts_add_icon;
      ImageView safetyContactsAddIcon = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsAddIcon == null) {
        break missingId;
      }

      id = R.id.safety_contacts_clickable_region;
      View safetyContactsClickableRegion = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsClickableRegion == null) {
        break missingId;
      }

      id = R.id.safety_contacts_close_icon;
      ImageView safetyContactsCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsCloseIcon == null) {
        break missingId;
      }

      id = R.id.safety_contacts_description;
      TextView safetyContactsDescription = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsDescription == null) {
        break missingId;
      }

      // Lookups for the first row run container, initial, name, number; the second row below uses
      // the same order.
      id = R.id.safety_contacts_first_contact_container;
      ConstraintLayout safetyContactsFirstContactContainer = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsFirstContactContainer == null) {
        break missingId;
      }

      id = R.id.safety_contacts_first_contact_initial;
      TextView safetyContactsFirstContactInitial = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsFirstContactInitial == null) {
        break missingId;
      }

      id = R.id.safety_contacts_first_contact_name;
      TextView safetyContactsFirstContactName = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsFirstContactName == null) {
        break missingId;
      }

      id = R.id.safety_contacts_first_contact_number;
      TextView safetyContactsFirstContactNumber = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsFirstContactNumber == null) {
        break missingId;
      }

      // The root is cast between the two rows, with no id assigned. If the root is not a
      // ConstraintLayout this throws ClassCastException after nine lookups have already run,
      // rather than the NullPointerException used for missing views.
      ConstraintLayout safetyContactsParentContainer = (ConstraintLayout) rootView;

      id = R.id.safety_contacts_second_contact_container;
      ConstraintLayout safetyContactsSecondContactContainer = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsSecondContactContainer == null) {
        break missingId;
      }

      id = R.id.safety_contacts_second_contact_initial;
      TextView safetyContactsSecondContactInitial = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsSecondContactInitial == null) {
        break missingId;
      }

      id = R.id.safety_contacts_second_contact_name;
      TextView safetyContactsSecondContactName = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsSecondContactName == null) {
        break missingId;
      }

      id = R.id.safety_contacts_second_contact_number;
      TextView safetyContactsSecondContactNumber = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsSecondContactNumber == null) {
        break missingId;
      }

      id = R.id.safety_contacts_separator;
      View safetyContactsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsSeparator == null) {
        break missingId;
      }

      id = R.id.safety_contacts_title;
      TextView safetyContactsTitle = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactsTitle == null) {
        break missingId;
      }

      // rootView and safetyContactsParentContainer receive the same reference, so getRoot() and
      // that field are one view.
      return new FragmentSafetyContactsBinding((ConstraintLayout) rootView, nudge,
          safetyContactsAddIcon, safetyContactsClickableRegion, safetyContactsCloseIcon,
          safetyContactsDescription, safetyContactsFirstContactContainer,
          safetyContactsFirstContactInitial, safetyContactsFirstContactName,
          safetyContactsFirstContactNumber, safetyContactsParentContainer,
          safetyContactsSecondContactContainer, safetyContactsSecondContactInitial,
          safetyContactsSecondContactName, safetyContactsSecondContactNumber,
          safetyContactsSeparator, safetyContactsTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
