/*
 * Inflates the cardview_check_in layout and holds typed references to ten of its child views and
 * its ConstraintLayout root. Both inflate overloads end in bind, which looks each child up by id
 * and calls the private constructor only when all are found, so every public field is set once and
 * is non-null. A missing child stops bind at the first absent id in its fixed lookup order and
 * ends in a NullPointerException naming that id.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.material.card.MaterialCardView;

public final class CardviewCheckInBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; bind casts the view it receives, so a root that is
   * not a ConstraintLayout fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView checkInContainer;

  @NonNull
  public final TextView checkInDay;

  @NonNull
  public final ImageView checkInImage;

  @NonNull
  public final ImageView checkInImageMark;

  @NonNull
  public final ImageView checkInIndicator;

  @NonNull
  public final TextView checkInInfo;

  /**
   * Typed as plain View, so any view class the layout puts at this id passes the lookup.
   */
  @NonNull
  public final View checkInSeparator;

  @NonNull
  public final TextView checkInStatus;

  @NonNull
  public final TextView checkInTime;

  /**
   * Guideline is a ConstraintLayout helper for positioning other views, yet bind still requires
   * it, so the layout must keep a view with this id.
   */
  @NonNull
  public final Guideline guideline;

  private CardviewCheckInBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView checkInContainer, @NonNull TextView checkInDay,
      @NonNull ImageView checkInImage, @NonNull ImageView checkInImageMark,
      @NonNull ImageView checkInIndicator, @NonNull TextView checkInInfo,
      @NonNull View checkInSeparator, @NonNull TextView checkInStatus,
      @NonNull TextView checkInTime, @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.checkInContainer = checkInContainer;
    this.checkInDay = checkInDay;
    this.checkInImage = checkInImage;
    this.checkInImageMark = checkInImageMark;
    this.checkInIndicator = checkInIndicator;
    this.checkInInfo = checkInInfo;
    this.checkInSeparator = checkInSeparator;
    this.checkInStatus = checkInStatus;
    this.checkInTime = checkInTime;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and no container supplies layout params; the
   * caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static CardviewCheckInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewCheckInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root rather than parent, while a non-null
    // parent still supplies layout params; attachToParent true needs a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.cardview_check_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewCheckInBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block past the return, leaving id set to the id that
    // failed. Example: if check_in_image is absent, the container and day lookups succeed, id
    // becomes R.id.check_in_image, the break fires, and later ids are never tried, so only that
    // first missing id is reported.
    missingId: {
      id = R.id.check_in_container;
      MaterialCardView checkInContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkInContainer == null) {
        break missingId;
      }

      id = R.id.check_in_day;
      TextView checkInDay = ViewBindings.findChildViewById(rootView, id);
      if (checkInDay == null) {
        break missingId;
      }

      id = R.id.check_in_image;
      ImageView checkInImage = ViewBindings.findChildViewById(rootView, id);
      if (checkInImage == null) {
        break missingId;
      }

      id = R.id.check_in_image_mark;
      ImageView checkInImageMark = ViewBindings.findChildViewById(rootView, id);
      if (checkInImageMark == null) {
        break missingId;
      }

      id = R.id.check_in_indicator;
      ImageView checkInIndicator = ViewBindings.findChildViewById(rootView, id);
      if (checkInIndicator == null) {
        break missingId;
      }

      id = R.id.check_in_info;
      TextView checkInInfo = ViewBindings.findChildViewById(rootView, id);
      if (checkInInfo == null) {
        break missingId;
      }

      id = R.id.check_in_separator;
      View checkInSeparator = ViewBindings.findChildViewById(rootView, id);
      if (checkInSeparator == null) {
        break missingId;
      }

      id = R.id.check_in_status;
      TextView checkInStatus = ViewBindings.findChildViewById(rootView, id);
      if (checkInStatus == null) {
        break missingId;
      }

      id = R.id.check_in_time;
      TextView checkInTime = ViewBindings.findChildViewById(rootView, id);
      if (checkInTime == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      return new CardviewCheckInBinding((ConstraintLayout) rootView, checkInContainer, checkInDay,
          checkInImage, checkInImageMark, checkInIndicator, checkInInfo, checkInSeparator,
          checkInStatus, checkInTime, guideline);
    }
    // getResourceName turns the numeric id back into its name, such as
    // "com.lansalor.safe:id/check_in_day", so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
