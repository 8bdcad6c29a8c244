/*
 * Holds typed references to the views of the fragment_check_in_overlay layout. inflate creates the
 * tree and passes the root to bind, which finds eight child views by id, takes the root itself as
 * checkInOverlay, and returns a binding only if nothing is missing. A missing view ends binding
 * with a NullPointerException that names that view's resource.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentCheckInOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton checkInButton;

  @NonNull
  public final ImageView checkInCloseIcon;

  @NonNull
  public final TextView checkInDescription;

  @NonNull
  public final ProgressBar checkInGettingLocationProgress;

  @NonNull
  public final TextView checkInLocation;

  @NonNull
  public final FragmentContainerView checkInMap;

  /**
   * The same object as rootView and getRoot(): it is the root cast to ConstraintLayout, not a
   * searched child.
   */
  @NonNull
  public final ConstraintLayout checkInOverlay;

  @NonNull
  public final TextView checkInTitle;

  @NonNull
  public final CardView mapContainer;

  /**
   * Private, so instances come only from bind, where every argument has been checked for null.
   */
  private FragmentCheckInOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton checkInButton, @NonNull ImageView checkInCloseIcon,
      @NonNull TextView checkInDescription,
      @NonNull ProgressBar checkInGettingLocationProgress, @NonNull TextView checkInLocation,
      @NonNull FragmentContainerView checkInMap, @NonNull ConstraintLayout checkInOverlay,
      @NonNull TextView checkInTitle, @NonNull CardView mapContainer) {
    this.rootView = rootView;
    this.checkInButton = checkInButton;
    this.checkInCloseIcon = checkInCloseIcon;
    this.checkInDescription = checkInDescription;
    this.checkInGettingLocationProgress = checkInGettingLocationProgress;
    this.checkInLocation = checkInLocation;
    this.checkInMap = checkInMap;
    this.checkInOverlay = checkInOverlay;
    this.checkInTitle = checkInTitle;
    this.mapContainer = mapContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCheckInOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is not attached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCheckInOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the overlay root. When attaching, the caller
    // must pass a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_check_in_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCheckInOverlayBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups follow a fixed order, and id is reassigned before each, so after a break it
    // identifies exactly the view whose lookup returned null.
    missingId: {
      id = R.id.check_in_button;
      AppCompatButton checkInButton = ViewBindings.findChildViewById(rootView, id);
      if (checkInButton == null) {
        break missingId;
      }

      id = R.id.check_in_close_icon;
      ImageView checkInCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkInCloseIcon == null) {
        break missingId;
      }

      id = R.id.check_in_description;
      TextView checkInDescription = ViewBindings.findChildViewById(rootView, id);
      if (checkInDescription == null) {
        break missingId;
      }

      id = R.id.check_in_getting_location_progress;
      ProgressBar checkInGettingLocationProgress = ViewBindings.findChildViewById(rootView, id);
      if (checkInGettingLocationProgress == null) {
        break missingId;
      }

      id = R.id.check_in_location;
      TextView checkInLocation = ViewBindings.findChildViewById(rootView, id);
      if (checkInLocation == null) {
        break missingId;
      }

      id = R.id.check_in_map;
      FragmentContainerView checkInMap = ViewBindings.findChildViewById(rootView, id);
      if (checkInMap == null) {
        break missingId;
      }

      // This cast sits between the check_in_map and check_in_title lookups. A root of another type
      // makes it throw ClassCastException instead of the missing-view error.
      ConstraintLayout checkInOverlay = (ConstraintLayout) rootView;

      id = R.id.check_in_title;
      TextView checkInTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkInTitle == null) {
        break missingId;
      }

      id = R.id.map_container;
      CardView mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned views. rootView is passed twice, once as the
      // root and once as checkInOverlay.
      return new FragmentCheckInOverlayBinding((ConstraintLayout) rootView, checkInButton,
          checkInCloseIcon, checkInDescription, checkInGettingLocationProgress, checkInLocation,
          checkInMap, checkInOverlay, checkInTitle, mapContainer);
    }
    // Example: a layout without map_container leaves id = R.id.map_container, so the message names
    // that resource, in the form package:id/map_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
