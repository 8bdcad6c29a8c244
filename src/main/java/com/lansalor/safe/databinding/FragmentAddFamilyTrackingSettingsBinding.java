/*
 * Gives typed access to the tracking-settings layout: a check-in-only container, a live-tracking
 * container, a title and a button, plus the root as parentContainer. inflate loads the layout and
 * calls bind, which resolves each child by ID in a fixed order and throws on the first one
 * missing.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentAddFamilyTrackingSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout checkinOnlyContainer;

  @NonNull
  public final LinearLayout liveTrackingContainer;

  /**
   * Assigned from the root itself in bind, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout parentContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final AppCompatButton trackingSettingsButton;

  private FragmentAddFamilyTrackingSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout checkinOnlyContainer, @NonNull LinearLayout liveTrackingContainer,
      @NonNull ConstraintLayout parentContainer, @NonNull TextView title,
      @NonNull AppCompatButton trackingSettingsButton) {
    this.rootView = rootView;
    this.checkinOnlyContainer = checkinOnlyContainer;
    this.liveTrackingContainer = liveTrackingContainer;
    this.parentContainer = parentContainer;
    this.title = title;
    this.trackingSettingsButton = trackingSettingsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddFamilyTrackingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddFamilyTrackingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below; with attachToParent true a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_add_family_tracking_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddFamilyTrackingSettingsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so when a lookup fails and breaks out, id still names that
    // missing view for the error message.
    missingId: {
      id = R.id.checkin_only_container;
      LinearLayout checkinOnlyContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkinOnlyContainer == null) {
        break missingId;
      }

      id = R.id.live_tracking_container;
      LinearLayout liveTrackingContainer = ViewBindings.findChildViewById(rootView, id);
      if (liveTrackingContainer == null) {
        break missingId;
      }

      // The cast runs between lookups: a root that is not a ConstraintLayout throws
      // ClassCastException here before title and the button are checked, so a missing title would
      // not be reported in that case.
      ConstraintLayout parentContainer = (ConstraintLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tracking_settings_button;
      AppCompatButton trackingSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (trackingSettingsButton == null) {
        break missingId;
      }

      return new FragmentAddFamilyTrackingSettingsBinding((ConstraintLayout) rootView,
          checkinOnlyContainer, liveTrackingContainer, parentContainer, title,
          trackingSettingsButton);
    }
    // Turns the failed ID into its resource name and throws, so the constructor runs only when all
    // four children were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
