/*
 * Wraps the fragment_edit_place layout in eighteen typed view fields plus the root. These include
 * texts, a name EditText, a geofencing card with a Material Slider and value text, a RecyclerView
 * list, a progress indicator, a NestedScrollView, images and a separator. Callers either inflate
 * the layout through inflate or hand an existing root to bind, and inflate itself ends in bind.
 * bind resolves each child by id in declaration order and stops at the first absent one with a
 * NullPointerException naming it. No binding is ever returned with a view missing.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.slider.Slider;

public final class FragmentEditPlaceBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot. It is the view passed to bind, cast to
   * ConstraintLayout, never found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView editPlaceBack;

  @NonNull
  public final TextView editPlaceGeofencing;

  /**
   * The card, slider and value text are three separate required views. bind fails if any one of
   * them is missing, even when the others are present.
   */
  @NonNull
  public final MaterialCardView editPlaceGeofencingCard;

  @NonNull
  public final Slider editPlaceGeofencingSlider;

  @NonNull
  public final TextView editPlaceGeofencingValue;

  @NonNull
  public final TextView editPlaceGetNotified;

  @NonNull
  public final RecyclerView editPlaceList;

  @NonNull
  public final TextView editPlaceLocation;

  /**
   * Typed as TextView, unlike editPlaceNameField. Only the TextView API is available through it,
   * though an EditText under this id would still bind because it extends TextView.
   */
  @NonNull
  public final TextView editPlaceLocationField;

  @NonNull
  public final TextView editPlaceName;

  @NonNull
  public final EditText editPlaceNameField;

  /**
   * Remove and save are typed as TextView, so any TextView subclass under these ids binds, and
   * only TextView methods are exposed.
   */
  @NonNull
  public final TextView editPlaceRemove;

  @NonNull
  public final TextView editPlaceSave;

  /**
   * Plain View type, so no class check applies beyond being a view.
   */
  @NonNull
  public final View editPlaceSeparator;

  @NonNull
  public final TextView editPlaceTitle;

  @NonNull
  public final ImageView mapTransparentImage;

  /**
   * Material CircularProgressIndicator; any other class under progress_circular makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final CircularProgressIndicator progressCircular;

  /**
   * Checked last in bind, so a layout missing both this and an earlier view reports only the
   * earlier one.
   */
  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Eighteen view parameters follow the field order, many of them TextView. A reordered argument
   * compiles but binds the wrong view, so the call in bind must match this list.
   */
  private FragmentEditPlaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView editPlaceBack, @NonNull TextView editPlaceGeofencing,
      @NonNull MaterialCardView editPlaceGeofencingCard,
      @NonNull Slider editPlaceGeofencingSlider, @NonNull TextView editPlaceGeofencingValue,
      @NonNull TextView editPlaceGetNotified, @NonNull RecyclerView editPlaceList,
      @NonNull TextView editPlaceLocation, @NonNull TextView editPlaceLocationField,
      @NonNull TextView editPlaceName, @NonNull EditText editPlaceNameField,
      @NonNull TextView editPlaceRemove, @NonNull TextView editPlaceSave,
      @NonNull View editPlaceSeparator, @NonNull TextView editPlaceTitle,
      @NonNull ImageView mapTransparentImage,
      @NonNull CircularProgressIndicator progressCircular,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.editPlaceBack = editPlaceBack;
    this.editPlaceGeofencing = editPlaceGeofencing;
    this.editPlaceGeofencingCard = editPlaceGeofencingCard;
    this.editPlaceGeofencingSlider = editPlaceGeofencingSlider;
    this.editPlaceGeofencingValue = editPlaceGeofencingValue;
    this.editPlaceGetNotified = editPlaceGetNotified;
    this.editPlaceList = editPlaceList;
    this.editPlaceLocation = editPlaceLocation;
    this.editPlaceLocationField = editPlaceLocationField;
    this.editPlaceName = editPlaceName;
    this.editPlaceNameField = editPlaceNameField;
    this.editPlaceRemove = editPlaceRemove;
    this.editPlaceSave = editPlaceSave;
    this.editPlaceSeparator = editPlaceSeparator;
    this.editPlaceTitle = editPlaceTitle;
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
  public static FragmentEditPlaceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is neither attached nor given a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root that bind expects. The parent
    // only supplies layout params until the optional addView below.
    View root = inflater.inflate(R.layout.fragment_edit_place, parent, false);
    // Passing attachToParent true with a null parent makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditPlaceBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks with id holding the lookup that failed. Example: if the first six
    // ids resolve but edit_place_list does not, the message ends in the resource name of
    // edit_place_list, and the eleven later lookups never run.
    missingId: {
      id = R.id.edit_place_back;
      ImageView editPlaceBack = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceBack == null) {
        break missingId;
      }

      id = R.id.edit_place_geofencing;
      TextView editPlaceGeofencing = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceGeofencing == null) {
        break missingId;
      }

      id = R.id.edit_place_geofencing_card;
      MaterialCardView editPlaceGeofencingCard = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceGeofencingCard == null) {
        break missingId;
      }

      id = R.id.edit_place_geofencing_slider;
      // The Material Slider type is required. A view of another class under this id throws
      // ClassCastException at this assignment rather than taking the missing-view path.
      Slider editPlaceGeofencingSlider = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceGeofencingSlider == null) {
        break missingId;
      }

      id = R.id.edit_place_geofencing_value;
      TextView editPlaceGeofencingValue = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceGeofencingValue == null) {
        break missingId;
      }

      id = R.id.edit_place_get_notified;
      TextView editPlaceGetNotified = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceGetNotified == null) {
        break missingId;
      }

      id = R.id.edit_place_list;
      // The RecyclerView is only located here. Its adapter and layout manager are not set by this
      // binding.
      RecyclerView editPlaceList = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceList == null) {
        break missingId;
      }

      id = R.id.edit_place_location;
      TextView editPlaceLocation = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceLocation == null) {
        break missingId;
      }

      id = R.id.edit_place_location_field;
      TextView editPlaceLocationField = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceLocationField == null) {
        break missingId;
      }

      id = R.id.edit_place_name;
      TextView editPlaceName = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceName == null) {
        break missingId;
      }

      id = R.id.edit_place_name_field;
      EditText editPlaceNameField = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceNameField == null) {
        break missingId;
      }

      id = R.id.edit_place_remove;
      TextView editPlaceRemove = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceRemove == null) {
        break missingId;
      }

      id = R.id.edit_place_save;
      TextView editPlaceSave = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceSave == null) {
        break missingId;
      }

      id = R.id.edit_place_separator;
      View editPlaceSeparator = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceSeparator == null) {
        break missingId;
      }

      id = R.id.edit_place_title;
      TextView editPlaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (editPlaceTitle == null) {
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
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Runs only after all eighteen lookups succeed. The root cast to ConstraintLayout happens
      // here, so a wrong root type is found last.
      return new FragmentEditPlaceBinding((ConstraintLayout) rootView, editPlaceBack,
          editPlaceGeofencing, editPlaceGeofencingCard, editPlaceGeofencingSlider,
          editPlaceGeofencingValue, editPlaceGetNotified, editPlaceList, editPlaceLocation,
          editPlaceLocationField, editPlaceName, editPlaceNameField, editPlaceRemove,
          editPlaceSave, editPlaceSeparator, editPlaceTitle, mapTransparentImage, progressCircular,
          scrollView);
    }
    // getResourceName yields the package:type/entry form used in the message, for the id left over
    // from the failed check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
