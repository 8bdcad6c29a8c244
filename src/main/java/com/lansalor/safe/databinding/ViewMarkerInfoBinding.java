/*
 * Binds the view_marker_info layout, a ConstraintLayout root holding an icon and a text view.
 * inflate creates the layout detached, optionally adds it to a parent and hands it to bind. bind
 * finds the two children by ID and either builds the binding or throws, naming the missing ID.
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

public final class ViewMarkerInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView markerInfoIcon;

  @NonNull
  public final TextView markerInfoTimePast;

  private ViewMarkerInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView markerInfoIcon, @NonNull TextView markerInfoTimePast) {
    this.rootView = rootView;
    this.markerInfoIcon = markerInfoIcon;
    this.markerInfoTimePast = markerInfoTimePast;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMarkerInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root is returned standalone, without a container's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMarkerInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout params only. Asking to attach with a null parent makes addView below
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.view_marker_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMarkerInfoBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so on a break it still holds the ID that was not found.
    // marker_info_icon is checked first, so if both views are absent only the icon is reported.
    missingId: {
      id = R.id.marker_info_icon;
      ImageView markerInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (markerInfoIcon == null) {
        break missingId;
      }

      id = R.id.marker_info_time_past;
      TextView markerInfoTimePast = ViewBindings.findChildViewById(rootView, id);
      if (markerInfoTimePast == null) {
        break missingId;
      }

      // The root is cast only here, after both children were found; a non-ConstraintLayout root
      // throws ClassCastException.
      return new ViewMarkerInfoBinding((ConstraintLayout) rootView, markerInfoIcon,
          markerInfoTimePast);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
