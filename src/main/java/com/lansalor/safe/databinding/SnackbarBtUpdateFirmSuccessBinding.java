/*
 * Binds the snackbar_bt_update_firm_success layout to typed fields: a ConstraintLayout root that
 * holds two text views, an image and a button. Both inflate overloads end in bind, which looks up
 * each required child by id. It either builds the binding or throws, naming the first id it could
 * not find. All fields are final and set once, so a binding stays tied to the view tree it was
 * built from.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class SnackbarBtUpdateFirmSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionHowitworks;

  @NonNull
  public final ImageView imageHowitworks;

  @NonNull
  public final AppCompatButton okayButtonHowitworks;

  @NonNull
  public final TextView titleHowitworks;

  private SnackbarBtUpdateFirmSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionHowitworks, @NonNull ImageView imageHowitworks,
      @NonNull AppCompatButton okayButtonHowitworks, @NonNull TextView titleHowitworks) {
    this.rootView = rootView;
    this.descriptionHowitworks = descriptionHowitworks;
    this.imageHowitworks = imageHowitworks;
    this.okayButtonHowitworks = okayButtonHowitworks;
    this.titleHowitworks = titleHowitworks;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackbarBtUpdateFirmSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against a container, and the
    // caller adds the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarBtUpdateFirmSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the inflated root rather than the parent. The
    // parent is still passed so that layout params come from it.
    View root = inflater.inflate(R.layout.snackbar_bt_update_firm_success, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarBtUpdateFirmSuccessBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.description_howitworks;
      TextView descriptionHowitworks = ViewBindings.findChildViewById(rootView, id);
      if (descriptionHowitworks == null) {
        break missingId;
      }

      id = R.id.image_howitworks;
      ImageView imageHowitworks = ViewBindings.findChildViewById(rootView, id);
      if (imageHowitworks == null) {
        break missingId;
      }

      id = R.id.okay_button_howitworks;
      AppCompatButton okayButtonHowitworks = ViewBindings.findChildViewById(rootView, id);
      if (okayButtonHowitworks == null) {
        break missingId;
      }

      id = R.id.title_howitworks;
      TextView titleHowitworks = ViewBindings.findChildViewById(rootView, id);
      if (titleHowitworks == null) {
        break missingId;
      }

      return new SnackbarBtUpdateFirmSuccessBinding((ConstraintLayout) rootView,
          descriptionHowitworks, imageHowitworks, okayButtonHowitworks, titleHowitworks);
    }
    // Reached only by a break, so id is the first failed lookup. If image_howitworks and
    // title_howitworks are both absent, the message names image_howitworks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
