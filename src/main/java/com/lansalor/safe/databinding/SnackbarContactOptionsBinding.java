/*
 * Binds the snackbar_contact_options layout, a ConstraintLayout root with cancel and remove text
 * views, to two public fields. inflate builds the tree and passes its root to bind. bind looks up
 * both ids, cancel first, and throws NullPointerException naming the first missing id rather than
 * return a binding with a null view.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class SnackbarContactOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView snackbarContactOptionsCancel;

  @NonNull
  public final TextView snackbarContactOptionsRemove;

  private SnackbarContactOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView snackbarContactOptionsCancel,
      @NonNull TextView snackbarContactOptionsRemove) {
    this.rootView = rootView;
    this.snackbarContactOptionsCancel = snackbarContactOptionsCancel;
    this.snackbarContactOptionsRemove = snackbarContactOptionsRemove;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root that bind received, already cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static SnackbarContactOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach set to false returns a detached root whose layout params are not
    // taken from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarContactOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of inflate so that the call returns the new root itself for bind.
    View root = inflater.inflate(R.layout.snackbar_contact_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarContactOptionsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.snackbar_contact_options_cancel;
      TextView snackbarContactOptionsCancel = ViewBindings.findChildViewById(rootView, id);
      if (snackbarContactOptionsCancel == null) {
        break missingId;
      }

      id = R.id.snackbar_contact_options_remove;
      TextView snackbarContactOptionsRemove = ViewBindings.findChildViewById(rootView, id);
      if (snackbarContactOptionsRemove == null) {
        break missingId;
      }

      return new SnackbarContactOptionsBinding((ConstraintLayout) rootView,
          snackbarContactOptionsCancel, snackbarContactOptionsRemove);
    }
    // Runs only after a break. If both views are missing, id still holds
    // snackbar_contact_options_cancel, because that lookup comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
