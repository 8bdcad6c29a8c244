/*
 * Wraps the fragment_subscription_started layout in a holder with one typed field per required
 * view. Both inflate overloads build the view tree and pass its root to bind. bind looks up three
 * children by id and hands them to the private constructor, or throws on the first one that is
 * absent. The root serves twice, as rootView for getRoot and as parentContainer, and both are the
 * same ConstraintLayout object.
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

public final class FragmentSubscriptionStartedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the root view itself, not from an id lookup.
   */
  @NonNull
  public final ConstraintLayout parentContainer;

  @NonNull
  public final TextView subscriptionStartedDescription;

  @NonNull
  public final AppCompatButton subscriptionStartedOkayButton;

  @NonNull
  public final TextView subscriptionStartedTitle;

  private FragmentSubscriptionStartedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout parentContainer,
      @NonNull TextView subscriptionStartedDescription,
      @NonNull AppCompatButton subscriptionStartedOkayButton,
      @NonNull TextView subscriptionStartedTitle) {
    this.rootView = rootView;
    this.parentContainer = parentContainer;
    this.subscriptionStartedDescription = subscriptionStartedDescription;
    this.subscriptionStartedOkayButton = subscriptionStartedOkayButton;
    this.subscriptionStartedTitle = subscriptionStartedTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionStartedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionStartedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the new root, which bind needs; the
    // parent only supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_subscription_started, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException before bind
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionStartedBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id of the first required view
    // that was not found.
    int id;
    missingId: {
      // A root that is not a ConstraintLayout fails here with ClassCastException, before any child
      // is looked up.
      ConstraintLayout parentContainer = (ConstraintLayout) rootView;

      id = R.id.subscription_started_description;
      TextView subscriptionStartedDescription = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStartedDescription == null) {
        break missingId;
      }

      id = R.id.subscription_started_okay_button;
      AppCompatButton subscriptionStartedOkayButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStartedOkayButton == null) {
        break missingId;
      }

      id = R.id.subscription_started_title;
      TextView subscriptionStartedTitle = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStartedTitle == null) {
        break missingId;
      }

      return new FragmentSubscriptionStartedBinding((ConstraintLayout) rootView, parentContainer,
          subscriptionStartedDescription, subscriptionStartedOkayButton, subscriptionStartedTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
