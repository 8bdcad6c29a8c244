/*
 * Binds the fragment_location_picker layout to thirteen final view references, among them an
 * EditText, a RecyclerView, a plain separator View and two ConstraintLayout containers, each with
 * an image and a title alongside. inflate builds the tree and passes it to bind. bind resolves
 * every child by id in the order the fields are declared and stops at the first one it cannot
 * find. The constructor is reached only after all thirteen lookups succeed, so every public field
 * of a returned holder refers to a view in the same tree as getRoot.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentLocationPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView locationPickerBack;

  @NonNull
  public final TextView locationPickerCurrentLocation;

  @NonNull
  public final ConstraintLayout locationPickerCurrentLocationContainer;

  @NonNull
  public final ImageView locationPickerCurrentLocationImage;

  @NonNull
  public final TextView locationPickerCurrentLocationTitle;

  @NonNull
  public final EditText locationPickerField;

  @NonNull
  public final ConstraintLayout locationPickerLocateOnMapContainer;

  @NonNull
  public final ImageView locationPickerLocateOnMapImage;

  @NonNull
  public final TextView locationPickerLocateOnMapTitle;

  /**
   * This class sets neither an adapter nor a layout manager on the list; the caller has to supply
   * both.
   */
  @NonNull
  public final RecyclerView locationPickerLocationResults;

  @NonNull
  public final ImageView locationPickerMicrophone;

  /**
   * Held as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View locationPickerSeparator;

  @NonNull
  public final TextView locationPickerTitle;

  /**
   * Takes the root and all thirteen children in field order. It is private so that only bind,
   * after its null checks, can create a holder.
   */
  private FragmentLocationPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView locationPickerBack,
      @NonNull TextView locationPickerCurrentLocation,
      @NonNull ConstraintLayout locationPickerCurrentLocationContainer,
      @NonNull ImageView locationPickerCurrentLocationImage,
      @NonNull TextView locationPickerCurrentLocationTitle, @NonNull EditText locationPickerField,
      @NonNull ConstraintLayout locationPickerLocateOnMapContainer,
      @NonNull ImageView locationPickerLocateOnMapImage,
      @NonNull TextView locationPickerLocateOnMapTitle,
      @NonNull RecyclerView locationPickerLocationResults,
      @NonNull ImageView locationPickerMicrophone, @NonNull View locationPickerSeparator,
      @NonNull TextView locationPickerTitle) {
    this.rootView = rootView;
    this.locationPickerBack = locationPickerBack;
    this.locationPickerCurrentLocation = locationPickerCurrentLocation;
    this.locationPickerCurrentLocationContainer = locationPickerCurrentLocationContainer;
    this.locationPickerCurrentLocationImage = locationPickerCurrentLocationImage;
    this.locationPickerCurrentLocationTitle = locationPickerCurrentLocationTitle;
    this.locationPickerField = locationPickerField;
    this.locationPickerLocateOnMapContainer = locationPickerLocateOnMapContainer;
    this.locationPickerLocateOnMapImage = locationPickerLocateOnMapImage;
    this.locationPickerLocateOnMapTitle = locationPickerLocateOnMapTitle;
    this.locationPickerLocationResults = locationPickerLocationResults;
    this.locationPickerMicrophone = locationPickerMicrophone;
    this.locationPickerSeparator = locationPickerSeparator;
    this.locationPickerTitle = locationPickerTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there is nothing to generate layout params from, so the root's layout_*
    // attributes are not applied and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent but false keeps layout params parent-aware while attaching
    // stays under this method's control; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_location_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationPickerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // The first null among the thirteen lookups ends the block. For example, if back, the
    // current-location text, container, image and title, and the field are all found but
    // locate_on_map_container is absent, six lookups succeed and the message names
    // location_picker_locate_on_map_container.
    missingId: {
      id = R.id.location_picker_back;
      // findChildViewById is generic, so its result is cast unchecked to the declared type; a view
      // with this id but of another class throws ClassCastException at the assignment instead of
      // being reported as missing.
      ImageView locationPickerBack = ViewBindings.findChildViewById(rootView, id);
      if (locationPickerBack == null) {
        break missingId;
      }

      id = R.id.location_picker_current_location;
      // Each lookup searches the tree below the root, so views nested inside either container are
      // found as well as direct children.
      TextView locationPickerCurrentLocation = ViewBindings.findChildViewById(rootView, id);
      if (locationPickerCurrentLocation == null) {
        break missingId;
      }

      id = R.id.location_picker_current_location_container;
      ConstraintLayout locationPickerCurrentLocationContainer =
          ViewBindings.findChildViewById(rootView, id);
      if (locationPickerCurrentLocationContainer == null) {
        break missingId;
      }

      id = R.id.location_picker_current_location_image;
      ImageView locationPickerCurrentLocationImage = ViewBindings.findChildViewById(rootView, id);
      if (locationPickerCurrentLocationImage == null) {
        break missingId;
      }

      id = R.id.location_picker_current_location_title;
      TextView locationPickerCurrentLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (locationPickerCurrentLocationTitle == null) {
        break missingId;
      }

      id = R.id.location_picker_field;
      EditText locationPickerField = ViewBindings.findChildViewById(rootView, id);
      if (locationPickerField == null) {
        break missingId;
      }

      id = R.id.location_picker_locate_on_map_container;
      ConstraintLayout locationPickerLocateOnMapContainer =
          ViewBindings.findChildViewById(rootView, id);
      if (locationPickerLocateOnMapContainer == null) {
        break missingId;
      }

      id = R.id.location_picker_locate_on_map_image;
      ImageView locationPickerLocateOnMapImage = ViewBindings.findChildViewById(rootView, id);
      if (locationPickerLocateOnMapImage == null) {
        break missingId;
      }

      id = R.id.location_picker_locate_on_map_title;
      TextView locationPickerLocateOnMapTitle = ViewBindings.findChildViewById(rootView, id);
      if (locationPickerLocateOnMapTitle == null) {
        break missingId;
      }

      id = R.id.location_picker_location_results;
      RecyclerView locationPickerLocationResults = ViewBindings.findChildViewById(rootView, id);
      if (locationPickerLocationResults == null) {
        break missingId;
      }

      id = R.id.location_picker_microphone;
      ImageView locationPickerMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (locationPickerMicrophone == null) {
        break missingId;
      }

      id = R.id.location_picker_separator;
      View locationPickerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (locationPickerSeparator == null) {
        break missingId;
      }

      id = R.id.location_picker_title;
      TextView locationPickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (locationPickerTitle == null) {
        break missingId;
      }

      // Argument order must follow the constructor's parameters. Four TextViews and four
      // ImageViews share types, so a swap would still compile but bind the wrong views to fields.
      return new FragmentLocationPickerBinding((ConstraintLayout) rootView, locationPickerBack,
          locationPickerCurrentLocation, locationPickerCurrentLocationContainer,
          locationPickerCurrentLocationImage, locationPickerCurrentLocationTitle,
          locationPickerField, locationPickerLocateOnMapContainer,
          locationPickerLocateOnMapImage, locationPickerLocateOnMapTitle,
          locationPickerLocationResults, locationPickerMicrophone, locationPickerSeparator,
          locationPickerTitle);
    }
    // The name comes from the id left by the failed lookup, so only one missing view is ever
    // reported per call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
