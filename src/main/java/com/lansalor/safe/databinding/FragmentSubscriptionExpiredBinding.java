/*
 * Holds typed references to the fragment_subscription_expired layout: a guideline, two text views,
 * and the layout's root itself. inflate builds the tree and calls bind. bind looks up three
 * children by id and throws naming the first one absent; otherwise it builds the binding. The root
 * is stored twice, as rootView and as subscriptionExpiredLayout, so both refer to one object.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentSubscriptionExpiredBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView subscriptionExpiredDescription;

  /**
   * Same object that getRoot returns; it is not a separate view in the tree.
   */
  @NonNull
  public final ConstraintLayout subscriptionExpiredLayout;

  @NonNull
  public final TextView subscriptionExpiredTitle;

  private FragmentSubscriptionExpiredBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull TextView subscriptionExpiredDescription,
      @NonNull ConstraintLayout subscriptionExpiredLayout,
      @NonNull TextView subscriptionExpiredTitle) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.subscriptionExpiredDescription = subscriptionExpiredDescription;
    this.subscriptionExpiredLayout = subscriptionExpiredLayout;
    this.subscriptionExpiredTitle = subscriptionExpiredTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionExpiredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionExpiredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the new root, not the parent, is what bind receives. parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_subscription_expired, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionExpiredBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child view can be named in the exception.
    int id;
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.subscription_expired_description;
      TextView subscriptionExpiredDescription = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionExpiredDescription == null) {
        break missingId;
      }

      // The root serves as this view, so it needs no lookup or null check and leaves id unchanged.
      // A root that is not a ConstraintLayout throws ClassCastException here, before the title is
      // looked up.
      ConstraintLayout subscriptionExpiredLayout = (ConstraintLayout) rootView;

      id = R.id.subscription_expired_title;
      TextView subscriptionExpiredTitle = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionExpiredTitle == null) {
        break missingId;
      }

      return new FragmentSubscriptionExpiredBinding((ConstraintLayout) rootView, guideline,
          subscriptionExpiredDescription, subscriptionExpiredLayout, subscriptionExpiredTitle);
    }
    // id holds the first missing child's id, for example one ending in
    // id/subscription_expired_title if only the title was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
