/*
 * Inflates or wraps the emergency-canceled layout and keeps typed references to its root and six
 * child views. bind looks up the six ids under the root in order and stops with an exception at
 * the first one missing. mainConstraint is never looked up: it is the root itself, so it and
 * getRoot() return the same object.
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

public final class FragmentEmergencyCanceledBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout emergencyCanceledBottomContainer;

  @NonNull
  public final ImageView emergencyCanceledClose;

  @NonNull
  public final AppCompatButton emergencyCanceledContinue;

  @NonNull
  public final TextView emergencyCanceledDescription;

  @NonNull
  public final TextView emergencyCanceledRetry;

  @NonNull
  public final TextView emergencyCanceledTitle;

  /**
   * Holds the same ConstraintLayout as rootView; bind assigns it from the cast root rather than
   * finding it by id.
   */
  @NonNull
  public final ConstraintLayout mainConstraint;

  /**
   * Private: instances come only from bind, once every looked-up view is known to be non-null.
   */
  private FragmentEmergencyCanceledBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout emergencyCanceledBottomContainer,
      @NonNull ImageView emergencyCanceledClose, @NonNull AppCompatButton emergencyCanceledContinue,
      @NonNull TextView emergencyCanceledDescription, @NonNull TextView emergencyCanceledRetry,
      @NonNull TextView emergencyCanceledTitle, @NonNull ConstraintLayout mainConstraint) {
    this.rootView = rootView;
    this.emergencyCanceledBottomContainer = emergencyCanceledBottomContainer;
    this.emergencyCanceledClose = emergencyCanceledClose;
    this.emergencyCanceledContinue = emergencyCanceledContinue;
    this.emergencyCanceledDescription = emergencyCanceledDescription;
    this.emergencyCanceledRetry = emergencyCanceledRetry;
    this.emergencyCanceledTitle = emergencyCanceledTitle;
    this.mainConstraint = mainConstraint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): no parent supplies layout parameters and nothing is
   * attached.
   */
  @NonNull
  public static FragmentEmergencyCanceledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmergencyCanceledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets parent shape the root's layout parameters
    // without adding the root to it. addView below attaches only when asked, and throws
    // NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.fragment_emergency_canceled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing id surfaces here as an exception from bind, so a layout edit that drops one of
    // these views fails at inflate time.
    return bind(root);
  }

  @NonNull
  public static FragmentEmergencyCanceledBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // id is declared outside the labeled block, so after a break it still holds the id whose
    // lookup failed, which the code after the block reports.
    missingId: {
      id = R.id.emergency_canceled_bottom_container;
      ConstraintLayout emergencyCanceledBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (emergencyCanceledBottomContainer == null) {
        break missingId;
      }

      id = R.id.emergency_canceled_close;
      ImageView emergencyCanceledClose = ViewBindings.findChildViewById(rootView, id);
      if (emergencyCanceledClose == null) {
        break missingId;
      }

      id = R.id.emergency_canceled_continue;
      AppCompatButton emergencyCanceledContinue = ViewBindings.findChildViewById(rootView, id);
      if (emergencyCanceledContinue == null) {
        break missingId;
      }

      id = R.id.emergency_canceled_description;
      TextView emergencyCanceledDescription = ViewBindings.findChildViewById(rootView, id);
      if (emergencyCanceledDescription == null) {
        break missingId;
      }

      id = R.id.emergency_canceled_retry;
      TextView emergencyCanceledRetry = ViewBindings.findChildViewById(rootView, id);
      if (emergencyCanceledRetry == null) {
        break missingId;
      }

      id = R.id.emergency_canceled_title;
      TextView emergencyCanceledTitle = ViewBindings.findChildViewById(rootView, id);
      if (emergencyCanceledTitle == null) {
        break missingId;
      }

      // The root is used as it is rather than looked up. A root that is not a ConstraintLayout
      // throws ClassCastException here, before the constructor runs.
      ConstraintLayout mainConstraint = (ConstraintLayout) rootView;

      return new FragmentEmergencyCanceledBinding((ConstraintLayout) rootView,
          emergencyCanceledBottomContainer, emergencyCanceledClose, emergencyCanceledContinue,
          emergencyCanceledDescription, emergencyCanceledRetry, emergencyCanceledTitle,
          mainConstraint);
    }
    // Example: with emergency_canceled_retry absent, the four lookups before it succeed, id holds
    // that view's id, and the message names its resource in package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
