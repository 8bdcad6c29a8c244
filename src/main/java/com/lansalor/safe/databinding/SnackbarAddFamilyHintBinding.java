/*
 * Binds the snackbar_add_family_hint layout, a ConstraintLayout root with a single
 * AppCompatButton. Both inflate overloads end in bind, which finds the button by id and wraps it
 * with the root. If add_family_hint_button is absent, bind throws a NullPointerException carrying
 * that id's resource name.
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

public final class SnackbarAddFamilyHintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton addFamilyHintButton;

  private SnackbarAddFamilyHintBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton addFamilyHintButton) {
    this.rootView = rootView;
    this.addFamilyHintButton = addFamilyHintButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackbarAddFamilyHintBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root gets no container layout params and must be added to a
    // container by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarAddFamilyHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens through addView when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.snackbar_add_family_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarAddFamilyHintBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.add_family_hint_button;
      AppCompatButton addFamilyHintButton = ViewBindings.findChildViewById(rootView, id);
      if (addFamilyHintButton == null) {
        break missingId;
      }

      // Reached only after the button lookup succeeds. The cast then fails with ClassCastException
      // if the root is not a ConstraintLayout.
      return new SnackbarAddFamilyHintBinding((ConstraintLayout) rootView, addFamilyHintButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
