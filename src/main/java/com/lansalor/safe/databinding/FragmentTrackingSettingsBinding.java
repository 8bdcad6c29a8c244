/*
 * Wraps the fragment_tracking_settings layout in a holder with typed fields for five required
 * children and the ConstraintLayout root. Both inflate overloads build the tree and pass its root
 * to bind. bind looks each child up by id, then either calls the private constructor with all of
 * them or throws NullPointerException naming the first id it failed to find.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentTrackingSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout checkinOnlyContainer;

  @NonNull
  public final LinearLayout liveTrackingContainer;

  @NonNull
  public final ImageView trackingSettingsBack;

  /**
   * Typed only as View, so any view class carrying this id is accepted.
   */
  @NonNull
  public final View trackingSettingsSeparator;

  @NonNull
  public final TextView trackingSettingsTitle;

  private FragmentTrackingSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout checkinOnlyContainer, @NonNull LinearLayout liveTrackingContainer,
      @NonNull ImageView trackingSettingsBack, @NonNull View trackingSettingsSeparator,
      @NonNull TextView trackingSettingsTitle) {
    this.rootView = rootView;
    this.checkinOnlyContainer = checkinOnlyContainer;
    this.liveTrackingContainer = liveTrackingContainer;
    this.trackingSettingsBack = trackingSettingsBack;
    this.trackingSettingsSeparator = trackingSettingsSeparator;
    this.trackingSettingsTitle = trackingSettingsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrackingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the new root, not the parent; the parent, if any,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_tracking_settings, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException here before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackingSettingsBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the earliest missing id in the order
    // below.
    int id;
    missingId: {
      id = R.id.checkin_only_container;
      // The result is cast to LinearLayout on assignment, so a view of another class with this id
      // throws ClassCastException rather than counting as missing.
      LinearLayout checkinOnlyContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkinOnlyContainer == null) {
        break missingId;
      }

      id = R.id.live_tracking_container;
      LinearLayout liveTrackingContainer = ViewBindings.findChildViewById(rootView, id);
      if (liveTrackingContainer == null) {
        break missingId;
      }

      id = R.id.tracking_settings_back;
      ImageView trackingSettingsBack = ViewBindings.findChildViewById(rootView, id);
      if (trackingSettingsBack == null) {
        break missingId;
      }

      id = R.id.tracking_settings_separator;
      View trackingSettingsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (trackingSettingsSeparator == null) {
        break missingId;
      }

      id = R.id.tracking_settings_title;
      TextView trackingSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (trackingSettingsTitle == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed; a root of another class fails here
      // with ClassCastException.
      return new FragmentTrackingSettingsBinding((ConstraintLayout) rootView, checkinOnlyContainer,
          liveTrackingContainer, trackingSettingsBack, trackingSettingsSeparator,
          trackingSettingsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
