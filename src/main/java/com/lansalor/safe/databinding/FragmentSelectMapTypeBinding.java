/*
 * Holds typed references to the eight child views of the fragment_select_map_type layout, whose
 * root must be a ConstraintLayout. Both inflate overloads build the view tree from that layout and
 * pass its root to bind. bind finds each child by id and throws as soon as one is absent;
 * otherwise it hands all the references to the private constructor. The object never changes
 * afterwards: getRoot returns the root bind received, and callers reach the children through the
 * public final fields.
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
 * Objects come only from bind, so every field below is non-null and set exactly once.
 */
public final class FragmentSelectMapTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView selectMapTypeCloseIcon;

  @NonNull
  public final ImageView selectMapTypeImageSatellite;

  @NonNull
  public final ImageView selectMapTypeImageSatelliteBackground;

  @NonNull
  public final ImageView selectMapTypeImageStreet;

  @NonNull
  public final ImageView selectMapTypeImageStreetBackground;

  /**
   * Both containers are found by searching the root's children, so they are views inside the tree
   * and never the root that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout selectMapTypeSatelliteContainer;

  @NonNull
  public final ConstraintLayout selectMapTypeStreetContainer;

  @NonNull
  public final TextView selectMapTypeTitle;

  private FragmentSelectMapTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView selectMapTypeCloseIcon, @NonNull ImageView selectMapTypeImageSatellite,
      @NonNull ImageView selectMapTypeImageSatelliteBackground,
      @NonNull ImageView selectMapTypeImageStreet,
      @NonNull ImageView selectMapTypeImageStreetBackground,
      @NonNull ConstraintLayout selectMapTypeSatelliteContainer,
      @NonNull ConstraintLayout selectMapTypeStreetContainer,
      @NonNull TextView selectMapTypeTitle) {
    this.rootView = rootView;
    this.selectMapTypeCloseIcon = selectMapTypeCloseIcon;
    this.selectMapTypeImageSatellite = selectMapTypeImageSatellite;
    this.selectMapTypeImageSatelliteBackground = selectMapTypeImageSatelliteBackground;
    this.selectMapTypeImageStreet = selectMapTypeImageStreet;
    this.selectMapTypeImageStreetBackground = selectMapTypeImageStreetBackground;
    this.selectMapTypeSatelliteContainer = selectMapTypeSatelliteContainer;
    this.selectMapTypeStreetContainer = selectMapTypeStreetContainer;
    this.selectMapTypeTitle = selectMapTypeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root comes back with no parent and stays detached
   * until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentSelectMapTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets LayoutInflater give the root layout params suited to that parent.
   * attachToRoot stays false so inflate returns the inflated root and not the parent, which is
   * what bind must receive. Attaching is done separately with addView, so parent must be non-null
   * whenever attachToParent is true.
   */
  @NonNull
  public static FragmentSelectMapTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_select_map_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs the lookups in field order and leaves the labeled block at the first null result. If both
   * the close icon and the title are absent, the close icon's id is the one reported, because the
   * later lookups never run.
   */
  @NonNull
  public static FragmentSelectMapTypeBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child view can be named in the exception.
    int id;
    missingId: {
      id = R.id.select_map_type_close_icon;
      ImageView selectMapTypeCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectMapTypeCloseIcon == null) {
        break missingId;
      }

      id = R.id.select_map_type_image_satellite;
      ImageView selectMapTypeImageSatellite = ViewBindings.findChildViewById(rootView, id);
      if (selectMapTypeImageSatellite == null) {
        break missingId;
      }

      id = R.id.select_map_type_image_satellite_background;
      ImageView selectMapTypeImageSatelliteBackground = ViewBindings.findChildViewById(rootView, id);
      if (selectMapTypeImageSatelliteBackground == null) {
        break missingId;
      }

      id = R.id.select_map_type_image_street;
      ImageView selectMapTypeImageStreet = ViewBindings.findChildViewById(rootView, id);
      if (selectMapTypeImageStreet == null) {
        break missingId;
      }

      id = R.id.select_map_type_image_street_background;
      ImageView selectMapTypeImageStreetBackground = ViewBindings.findChildViewById(rootView, id);
      if (selectMapTypeImageStreetBackground == null) {
        break missingId;
      }

      id = R.id.select_map_type_satellite_container;
      ConstraintLayout selectMapTypeSatelliteContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectMapTypeSatelliteContainer == null) {
        break missingId;
      }

      id = R.id.select_map_type_street_container;
      ConstraintLayout selectMapTypeStreetContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectMapTypeStreetContainer == null) {
        break missingId;
      }

      id = R.id.select_map_type_title;
      TextView selectMapTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectMapTypeTitle == null) {
        break missingId;
      }

      // Reached only when all eight lookups found a view; the cast throws ClassCastException if
      // the layout's root is some other view class.
      return new FragmentSelectMapTypeBinding((ConstraintLayout) rootView, selectMapTypeCloseIcon,
          selectMapTypeImageSatellite, selectMapTypeImageSatelliteBackground,
          selectMapTypeImageStreet, selectMapTypeImageStreetBackground,
          selectMapTypeSatelliteContainer, selectMapTypeStreetContainer, selectMapTypeTitle);
    }
    // Reached only through a break, so id is the missing child's id. getResourceName turns it into
    // a readable name for the message, for example one ending in id/select_map_type_title when
    // only the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
