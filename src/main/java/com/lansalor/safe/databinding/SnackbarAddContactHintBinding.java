/*
 * Binds the snackbar_add_contact_hint layout, whose ConstraintLayout root holds one
 * AppCompatButton. inflate builds the view tree and passes the root to bind, which looks up the
 * button. If the button is absent, bind throws a NullPointerException naming
 * add_contact_hint_button; otherwise it returns a binding holding the root and the button.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class SnackbarAddContactHintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton addContactHintButton;

  private SnackbarAddContactHintBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton addContactHintButton) {
    this.rootView = rootView;
    this.addContactHintButton = addContactHintButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackbarAddContactHintBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and does not attach, leaving the caller to add getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarAddContactHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null. The root is added through addView
    // before bind runs, so a failed bind leaves it inside parent.
    View root = inflater.inflate(R.layout.snackbar_add_contact_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarAddContactHintBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.add_contact_hint_button;
      AppCompatButton addContactHintButton = ViewBindings.findChildViewById(rootView, id);
      if (addContactHintButton == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, so a root of another class throws ClassCastException
      // once the button has been found.
      return new SnackbarAddContactHintBinding((ConstraintLayout) rootView, addContactHintButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
