/*
 * Binds the snackbar_bt_walkwithme_2 layout to its ConstraintLayout root and two text views,
 * description_howitworks and title_howitworks. The inflate overloads produce the view tree and
 * pass it to bind. bind resolves both ids and throws on the first absent one, so a returned
 * binding never holds a null view.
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

public final class SnackbarBtWalkwithme2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionHowitworks;

  @NonNull
  public final TextView titleHowitworks;

  private SnackbarBtWalkwithme2Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionHowitworks, @NonNull TextView titleHowitworks) {
    // Stores references only; the binding keeps no other state.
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
  public static SnackbarBtWalkwithme2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarBtWalkwithme2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.snackbar_bt_walkwithme_2, parent, false);
    if (attachToParent) {
      // parent is nullable, but it must be non-null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarBtWalkwithme2Binding bind(@NonNull View rootView) {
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

      return new SnackbarBtWalkwithme2Binding((ConstraintLayout) rootView, descriptionHowitworks,
          titleHowitworks);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the exception names
    // the absent view. With only title_howitworks absent, the message ends in title_howitworks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
