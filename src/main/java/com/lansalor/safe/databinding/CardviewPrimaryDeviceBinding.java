/*
 * Holds direct references to the status image and the name text of the primary device card, so
 * callers do not repeat ID lookups. Both inflate overloads build the view tree and pass it to
 * bind. bind finds the two children and wraps them, with the ConstraintLayout root, in an instance
 * whose fields never change. If a child is absent, it throws instead.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

/**
 * View Binding class for the primary device layout
 * (R.layout.cardview_primary_device).
 */
public final class CardviewPrimaryDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView primaryDeviceEnabled;

  @NonNull
  public final TextView primaryDeviceName;

  private CardviewPrimaryDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView primaryDeviceEnabled, @NonNull TextView primaryDeviceName) {
    this.rootView = rootView;
    this.primaryDeviceEnabled = primaryDeviceEnabled;
    this.primaryDeviceName = primaryDeviceName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardviewPrimaryDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewPrimaryDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters that suit it. Attaching happens
    // separately below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.cardview_primary_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewPrimaryDeviceBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.primary_device_enabled;
      ImageView primaryDeviceEnabled = ViewBindings.findChildViewById(rootView, id);
      if (primaryDeviceEnabled == null) {
        break missingId;
      }

      id = R.id.primary_device_name;
      TextView primaryDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (primaryDeviceName == null) {
        break missingId;
      }

      // The root itself is cast here. A root that is not a ConstraintLayout fails with
      // ClassCastException even when both children exist.
      return new CardviewPrimaryDeviceBinding((ConstraintLayout) rootView, primaryDeviceEnabled,
          primaryDeviceName);
    }
    // Control reaches this line only through a break, so id still holds the lookup that failed.
    // For example, if primary_device_enabled is found but primary_device_name is not, the message
    // carries primary_device_name's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
