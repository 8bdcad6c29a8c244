/*
 * Binds the snackbar_bt_walkwithme_3 layout, a ConstraintLayout root with description_howitworks
 * and title_howitworks text views, to typed fields. Control runs from inflate through bind, which
 * looks up both ids in that order. It throws NullPointerException naming the first missing id
 * instead of returning a partial binding.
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

public final class SnackbarBtWalkwithme3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionHowitworks;

  @NonNull
  public final TextView titleHowitworks;

  private SnackbarBtWalkwithme3Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionHowitworks, @NonNull TextView titleHowitworks) {
    this.rootView = rootView;
    this.descriptionHowitworks = descriptionHowitworks;
    this.titleHowitworks = titleHowitworks;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackbarBtWalkwithme3Binding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the caller decides where the returned root goes and how it is laid out.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarBtWalkwithme3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is kept false so that the returned view is this layout's root, which bind needs.
    // Attaching, when asked for, happens next.
    View root = inflater.inflate(R.layout.snackbar_bt_walkwithme_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarBtWalkwithme3Binding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.description_howitworks;
      TextView descriptionHowitworks = ViewBindings.findChildViewById(rootView, id);
      if (descriptionHowitworks == null) {
        break missingId;
      }

      id = R.id.title_howitworks;
      TextView titleHowitworks = ViewBindings.findChildViewById(rootView, id);
      if (titleHowitworks == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded. The cast fails with ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new SnackbarBtWalkwithme3Binding((ConstraintLayout) rootView, descriptionHowitworks,
          titleHowitworks);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
