/*
 * Binds the snackbar_bt_walkwithme_1 layout, a ConstraintLayout root with a title and a
 * description text view, to two public fields. inflate creates the tree and hands its root to
 * bind. bind checks that both views exist, description first, before it constructs the immutable
 * binding.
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

public final class SnackbarBtWalkwithme1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView snackbarWalkWithMeDescription;

  @NonNull
  public final TextView snackbarWalkWithMeTitle;

  private SnackbarBtWalkwithme1Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView snackbarWalkWithMeDescription, @NonNull TextView snackbarWalkWithMeTitle) {
    this.rootView = rootView;
    this.snackbarWalkWithMeDescription = snackbarWalkWithMeDescription;
    this.snackbarWalkWithMeTitle = snackbarWalkWithMeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackbarBtWalkwithme1Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root has no parent and is not
    // yet in any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarBtWalkwithme1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.snackbar_bt_walkwithme_1, parent, false);
    if (attachToParent) {
      // The view is added only after inflation, so inflate above returns the new root, and bind
      // receives it rather than the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarBtWalkwithme1Binding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.snackbar_walk_with_me_description;
      TextView snackbarWalkWithMeDescription = ViewBindings.findChildViewById(rootView, id);
      if (snackbarWalkWithMeDescription == null) {
        break missingId;
      }

      id = R.id.snackbar_walk_with_me_title;
      TextView snackbarWalkWithMeTitle = ViewBindings.findChildViewById(rootView, id);
      if (snackbarWalkWithMeTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. A different root type throws
      // ClassCastException instead of the missing-view error.
      return new SnackbarBtWalkwithme1Binding((ConstraintLayout) rootView,
          snackbarWalkWithMeDescription, snackbarWalkWithMeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
