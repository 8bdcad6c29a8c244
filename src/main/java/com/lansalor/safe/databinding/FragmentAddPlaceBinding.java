/*
 * Wraps the add-place layout so callers get typed references to its back image, name and location
 * fields, geofencing card with map container, slider and value text, a progress indicator and a
 * scroll view. inflate loads the layout and passes the root to bind. bind resolves sixteen
 * children by ID in constructor-argument order and throws on the first missing one. Unlike the
 * contact bindings, this layout has no parentContainer field, so the root is reachable only
 * through getRoot. Every field is final and set once, so the holder describes exactly one inflated
 * tree.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.slider.Slider;

public final class FragmentAddPlaceBinding implements ViewBinding {
  /**
   * Only reference to the layout root; there is no public field for it, so callers use getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addPlaceBack;

  @NonNull
  public final AppCompatButton addPlaceButton;

  @NonNull
  public final TextView addPlaceGeofencing;

  @NonNull
  public final MaterialCardView addPlaceGeofencingCard;

  @NonNull
  public final RelativeLayout addPlaceGeofencingMapContainer;

  /**
   * Typed as the Material Slider rather than a framework SeekBar, so its value and listener
   * methods are the Material ones.
   */
  @NonNull
  public final Slider addPlaceGeofencingSlider;

  @NonNull
  public final TextView addPlaceGeofencingValue;

  @NonNull
  public final TextView addPlaceLocation;

  @NonNull
  public final TextView addPlaceLocationField;

  @NonNull
  public final TextView addPlaceName;

  @NonNull
  public final EditText addPlaceNameField;

  /**
   * Typed only as View, so callers get plain View methods here without a cast.
   */
  @NonNull
  public final View addPlaceSeparator;

  @NonNull
  public final TextView addPlaceTitle;

  /**
   * Kept as its own field alongside the map container, so callers can reach this image directly
   * rather than searching the container.
   */
  @NonNull
  public final ImageView mapTransparentImage;

  @NonNull
  public final CircularProgressIndicator progressCircular;

  @NonNull
  public final ScrollView scrollView;

  private FragmentAddPlaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addPlaceBack, @NonNull AppCompatButton addPlaceButton,
      @NonNull TextView addPlaceGeofencing, @NonNull MaterialCardView addPlaceGeofencingCard,
      @NonNull RelativeLayout addPlaceGeofencingMapContainer,
      @NonNull Slider addPlaceGeofencingSlider, @NonNull TextView addPlaceGeofencingValue,
      @NonNull TextView addPlaceLocation, @NonNull TextView addPlaceLocationField,
      @NonNull TextView addPlaceName, @NonNull EditText addPlaceNameField,
      @NonNull View addPlaceSeparator, @NonNull TextView addPlaceTitle,
      @NonNull ImageView mapTransparentImage,
      @NonNull CircularProgressIndicator progressCircular, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.addPlaceBack = addPlaceBack;
    this.addPlaceButton = addPlaceButton;
    this.addPlaceGeofencing = addPlaceGeofencing;
    this.addPlaceGeofencingCard = addPlaceGeofencingCard;
    this.addPlaceGeofencingMapContainer = addPlaceGeofencingMapContainer;
    this.addPlaceGeofencingSlider = addPlaceGeofencingSlider;
    this.addPlaceGeofencingValue = addPlaceGeofencingValue;
    this.addPlaceLocation = addPlaceLocation;
    this.addPlaceLocationField = addPlaceLocationField;
    this.addPlaceName = addPlaceName;
    this.addPlaceNameField = addPlaceNameField;
    this.addPlaceSeparator = addPlaceSeparator;
    this.addPlaceTitle = addPlaceTitle;
    this.mapTransparentImage = mapTransparentImage;
    this.progressCircular = progressCircular;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddPlaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; when attachToParent is true it must be
    // non-null, since addView below is called on it.
    View root = inflater.inflate(R.layout.fragment_add_place, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddPlaceBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in constructor-argument order and record id before each search; if both the
    // slider and the scroll view were missing, the error would name the slider, since it is
    // checked earlier.
    missingId: {
      id = R.id.add_place_back;
      ImageView addPlaceBack = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceBack == null) {
        break missingId;
      }

      id = R.id.add_place_button;
      AppCompatButton addPlaceButton = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceButton == null) {
        break missingId;
      }

      id = R.id.add_place_geofencing;
      TextView addPlaceGeofencing = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceGeofencing == null) {
        break missingId;
      }

      id = R.id.add_place_geofencing_card;
      MaterialCardView addPlaceGeofencingCard = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceGeofencingCard == null) {
        break missingId;
      }

      id = R.id.add_place_geofencing_map_container;
      RelativeLayout addPlaceGeofencingMapContainer = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceGeofencingMapContainer == null) {
        break missingId;
      }

      id = R.id.add_place_geofencing_slider;
      Slider addPlaceGeofencingSlider = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceGeofencingSlider == null) {
        break missingId;
      }

      id = R.id.add_place_geofencing_value;
      TextView addPlaceGeofencingValue = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceGeofencingValue == null) {
        break missingId;
      }

      id = R.id.add_place_location;
      TextView addPlaceLocation = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceLocation == null) {
        break missingId;
      }

      id = R.id.add_place_location_field;
      TextView addPlaceLocationField = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceLocationField == null) {
        break missingId;
      }

      id = R.id.add_place_name;
      TextView addPlaceName = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceName == null) {
        break missingId;
      }

      id = R.id.add_place_name_field;
      EditText addPlaceNameField = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceNameField == null) {
        break missingId;
      }

      id = R.id.add_place_separator;
      // The separator is looked up as a plain View, so any view type with this ID satisfies the
      // check.
      View addPlaceSeparator = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceSeparator == null) {
        break missingId;
      }

      id = R.id.add_place_title;
      TextView addPlaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (addPlaceTitle == null) {
        break missingId;
      }

      id = R.id.map_transparent_image;
      ImageView mapTransparentImage = ViewBindings.findChildViewById(rootView, id);
      if (mapTransparentImage == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      CircularProgressIndicator progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed; a root that is not a ConstraintLayout then
      // fails this cast with ClassCastException.
      return new FragmentAddPlaceBinding((ConstraintLayout) rootView, addPlaceBack, addPlaceButton,
          addPlaceGeofencing, addPlaceGeofencingCard, addPlaceGeofencingMapContainer,
          addPlaceGeofencingSlider, addPlaceGeofencingValue, addPlaceLocation, addPlaceLocationField,
          addPlaceName, addPlaceNameField, addPlaceSeparator, addPlaceTitle, mapTransparentImage,
          progressCircular, scrollView);
    }
    // id still holds the ID of the lookup that broke out; its resource name goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
