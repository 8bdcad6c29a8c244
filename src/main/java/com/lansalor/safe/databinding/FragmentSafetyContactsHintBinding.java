/*
 * Binds the fragment_safety_contacts_hint layout (a close icon and a LinearLayout hint container
 * under a ConstraintLayout root) to typed fields. inflate builds the tree and calls bind. bind
 * looks up the two children in order and takes the root as safetyContactHintContainerParent. It
 * then either returns the binding or throws naming the missing id.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentSafetyContactsHintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView safetyContactClose;

  @NonNull
  public final LinearLayout safetyContactHintContainer;

  /**
   * Same object as rootView and getRoot(); set by cast in bind, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout safetyContactHintContainerParent;

  private FragmentSafetyContactsHintBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView safetyContactClose,
      @NonNull LinearLayout safetyContactHintContainer,
      @NonNull ConstraintLayout safetyContactHintContainerParent) {
    this.rootView = rootView;
    this.safetyContactClose = safetyContactClose;
    this.safetyContactHintContainer = safetyContactHintContainer;
    this.safetyContactHintContainerParent = safetyContactHintContainerParent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSafetyContactsHintBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSafetyContactsHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only provides layout params. The addView below attaches the root, and
    // a true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_safety_contacts_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSafetyContactsHintBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // If safety_contact_close is missing, the hint container is never looked up, so only the close
    // icon's id is reported.
    missingId: {
      id = R.id.safety_contact_close;
      ImageView safetyContactClose = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactClose == null) {
        break missingId;
      }

      id = R.id.safety_contact_hint_container;
      LinearLayout safetyContactHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactHintContainer == null) {
        break missingId;
      }

      // This cast follows both lookups, so a root of another type fails with ClassCastException
      // only after both children were found.
      ConstraintLayout safetyContactHintContainerParent = (ConstraintLayout) rootView;

      return new FragmentSafetyContactsHintBinding((ConstraintLayout) rootView, safetyContactClose,
          safetyContactHintContainer, safetyContactHintContainerParent);
    }
    // getResourceName converts the id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
