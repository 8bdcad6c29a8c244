/*
 * Binds the snackbar_bt_walkwithme_emergency_canceled layout to five public fields: a title, a
 * description, an image, a need_help_button_howitworks text view and an okay button, all under a
 * ConstraintLayout root. The inflate overloads create the tree and hand its root to bind. bind
 * checks all five ids in a fixed order and throws on the first one absent. Once the binding is
 * built, every field points into the same view tree that getRoot returns.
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

public final class SnackbarBtWalkwithmeEmergencyCanceledBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionHowitworks;

  @NonNull
  public final ImageView imageHowitworks;

  /**
   * Typed as TextView, so the view with this id must be a TextView or a subclass. A different type
   * fails with ClassCastException when bind assigns it.
   */
  @NonNull
  public final TextView needHelpButtonHowitworks;

  @NonNull
  public final AppCompatButton okayButtonHowitworks;

  @NonNull
  public final TextView titleHowitworks;

  private SnackbarBtWalkwithmeEmergencyCanceledBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionHowitworks, @NonNull ImageView imageHowitworks,
      @NonNull TextView needHelpButtonHowitworks, @NonNull AppCompatButton okayButtonHowitworks,
      @NonNull TextView titleHowitworks) {
    this.rootView = rootView;
    this.descriptionHowitworks = descriptionHowitworks;
    this.imageHowitworks = imageHowitworks;
    this.needHelpButtonHowitworks = needHelpButtonHowitworks;
    this.okayButtonHowitworks = okayButtonHowitworks;
    this.titleHowitworks = titleHowitworks;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackbarBtWalkwithmeEmergencyCanceledBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attach set to false, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarBtWalkwithmeEmergencyCanceledBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the returned view is the layout root, which bind casts; the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.snackbar_bt_walkwithme_emergency_canceled, parent, false);
    if (attachToParent) {
      // If attachToParent is true, a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarBtWalkwithmeEmergencyCanceledBinding bind(@NonNull View rootView) {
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

      id = R.id.need_help_button_howitworks;
      TextView needHelpButtonHowitworks = ViewBindings.findChildViewById(rootView, id);
      if (needHelpButtonHowitworks == null) {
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

      return new SnackbarBtWalkwithmeEmergencyCanceledBinding((ConstraintLayout) rootView,
          descriptionHowitworks, imageHowitworks, needHelpButtonHowitworks, okayButtonHowitworks,
          titleHowitworks);
    }
    // id still holds the value set before the break. For example, with need_help_button_howitworks
    // missing, the three earlier views were found and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
