/*
 * Wraps the fragment_trial_days_remaining layout in a holder with a close button, two text views
 * and the ConstraintLayout root. inflate builds the tree and passes its root to bind. bind casts
 * the root, finds the three children by id and builds the binding, or throws NullPointerException
 * naming the first missing id. parentContainer and rootView are the same object.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentTrialDaysRemainingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Taken from the root itself rather than from an id lookup.
   */
  @NonNull
  public final ConstraintLayout parentContainer;

  @NonNull
  public final AppCompatButton subscriptionValidationCloseButton;

  @NonNull
  public final TextView subscriptionValidationDescription;

  @NonNull
  public final TextView subscriptionValidationTitle;

  private FragmentTrialDaysRemainingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout parentContainer,
      @NonNull AppCompatButton subscriptionValidationCloseButton,
      @NonNull TextView subscriptionValidationDescription,
      @NonNull TextView subscriptionValidationTitle) {
    this.rootView = rootView;
    this.parentContainer = parentContainer;
    this.subscriptionValidationCloseButton = subscriptionValidationCloseButton;
    this.subscriptionValidationDescription = subscriptionValidationDescription;
    this.subscriptionValidationTitle = subscriptionValidationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrialDaysRemainingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrialDaysRemainingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the new root; the parent only supplies layout
    // params, and adding to it is done below.
    View root = inflater.inflate(R.layout.fragment_trial_days_remaining, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrialDaysRemainingBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so after a break it names the earliest absent view in the
    // order below.
    int id;
    missingId: {
      // This cast comes before every lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before any child is searched.
      ConstraintLayout parentContainer = (ConstraintLayout) rootView;

      id = R.id.subscription_validation_close_button;
      AppCompatButton subscriptionValidationCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionValidationCloseButton == null) {
        break missingId;
      }

      id = R.id.subscription_validation_description;
      TextView subscriptionValidationDescription = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionValidationDescription == null) {
        break missingId;
      }

      id = R.id.subscription_validation_title;
      TextView subscriptionValidationTitle = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionValidationTitle == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and, through the earlier cast, as parentContainer.
      return new FragmentTrialDaysRemainingBinding((ConstraintLayout) rootView, parentContainer,
          subscriptionValidationCloseButton, subscriptionValidationDescription,
          subscriptionValidationTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
