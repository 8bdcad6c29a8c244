/*
 * Inflates or wraps the family-safety layout and holds typed references to its root and thirteen
 * child views. These include two FragmentContainerView slots, a RecyclerView, a BottomSheetLayout,
 * and a progress indicator with an overlay view. bind resolves the thirteen ids under the root in
 * a fixed order; if all are found it builds the binding, otherwise it throws naming the first id
 * missing. The class only holds the views: it puts no fragment into the container slots and sets
 * no adapter on the list.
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
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.lansalor.safe.ui.BottomSheetLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentFamilySafetyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomSheetLayout bottomSheet;

  @NonNull
  public final ImageView familyAddIcon;

  @NonNull
  public final ImageView familySafetyLocationIcon;

  /**
   * A fragment container that this binding only finds; nothing here adds a fragment to it.
   */
  @NonNull
  public final FragmentContainerView familySafetyMap;

  @NonNull
  public final ImageView familySafetyMapIcon;

  @NonNull
  public final ConstraintLayout managePeopleAndPlacesContainer;

  @NonNull
  public final TextView managePeopleAndPlacesTitle;

  @NonNull
  public final LinearLayout managePeoplePlacesCheckInContainer;

  /**
   * Found as a plain RecyclerView; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView managePeoplePlacesFamilyList;

  @NonNull
  public final LinearLayout placesContainer;

  @NonNull
  public final CircularProgressIndicator progressCircular;

  /**
   * Typed as plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View progressOverlay;

  @NonNull
  public final FragmentContainerView topBar;

  /**
   * Private, and reached only from bind once all thirteen lookups are non-null.
   */
  private FragmentFamilySafetyBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetLayout bottomSheet, @NonNull ImageView familyAddIcon,
      @NonNull ImageView familySafetyLocationIcon, @NonNull FragmentContainerView familySafetyMap,
      @NonNull ImageView familySafetyMapIcon,
      @NonNull ConstraintLayout managePeopleAndPlacesContainer,
      @NonNull TextView managePeopleAndPlacesTitle,
      @NonNull LinearLayout managePeoplePlacesCheckInContainer,
      @NonNull RecyclerView managePeoplePlacesFamilyList, @NonNull LinearLayout placesContainer,
      @NonNull CircularProgressIndicator progressCircular, @NonNull View progressOverlay,
      @NonNull FragmentContainerView topBar) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.familyAddIcon = familyAddIcon;
    this.familySafetyLocationIcon = familySafetyLocationIcon;
    this.familySafetyMap = familySafetyMap;
    this.familySafetyMapIcon = familySafetyMapIcon;
    this.managePeopleAndPlacesContainer = managePeopleAndPlacesContainer;
    this.managePeopleAndPlacesTitle = managePeopleAndPlacesTitle;
    this.managePeoplePlacesCheckInContainer = managePeoplePlacesCheckInContainer;
    this.managePeoplePlacesFamilyList = managePeoplePlacesFamilyList;
    this.placesContainer = placesContainer;
    this.progressCircular = progressCircular;
    this.progressOverlay = progressOverlay;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFamilySafetyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFamilySafetyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here whatever attachToParent is, so the call returns the
    // ConstraintLayout root for bind; parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_family_safety, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFamilySafetyBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Each check either continues to the next id or breaks out with id naming the failed lookup;
    // the block ends in a return, so the code after it runs only after a break.
    missingId: {
      id = R.id.bottomSheet;
      // The generic lookup result is cast to the variable's type on assignment. A view with this
      // id but another class throws ClassCastException instead of being reported as missing.
      BottomSheetLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.family_add_icon;
      ImageView familyAddIcon = ViewBindings.findChildViewById(rootView, id);
      if (familyAddIcon == null) {
        break missingId;
      }

      id = R.id.family_safety_location_icon;
      ImageView familySafetyLocationIcon = ViewBindings.findChildViewById(rootView, id);
      if (familySafetyLocationIcon == null) {
        break missingId;
      }

      id = R.id.family_safety_map;
      FragmentContainerView familySafetyMap = ViewBindings.findChildViewById(rootView, id);
      if (familySafetyMap == null) {
        break missingId;
      }

      id = R.id.family_safety_map_icon;
      ImageView familySafetyMapIcon = ViewBindings.findChildViewById(rootView, id);
      if (familySafetyMapIcon == null) {
        break missingId;
      }

      id = R.id.manage_people_and_places_container;
      ConstraintLayout managePeopleAndPlacesContainer = ViewBindings.findChildViewById(rootView, id);
      if (managePeopleAndPlacesContainer == null) {
        break missingId;
      }

      id = R.id.manage_people_and_places_title;
      TextView managePeopleAndPlacesTitle = ViewBindings.findChildViewById(rootView, id);
      if (managePeopleAndPlacesTitle == null) {
        break missingId;
      }

      id = R.id.manage_people_places_check_in_container;
      LinearLayout managePeoplePlacesCheckInContainer = ViewBindings.findChildViewById(rootView, id);
      if (managePeoplePlacesCheckInContainer == null) {
        break missingId;
      }

      id = R.id.manage_people_places_family_list;
      RecyclerView managePeoplePlacesFamilyList = ViewBindings.findChildViewById(rootView, id);
      if (managePeoplePlacesFamilyList == null) {
        break missingId;
      }

      id = R.id.places_container;
      LinearLayout placesContainer = ViewBindings.findChildViewById(rootView, id);
      if (placesContainer == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      CircularProgressIndicator progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      // If progress_circular and progressOverlay are both absent, bind stops at progress_circular
      // and the message names only that id; progressOverlay shows up on the next run, once the
      // first is restored.
      id = R.id.progressOverlay;
      View progressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (progressOverlay == null) {
        break missingId;
      }

      id = R.id.top_bar;
      FragmentContainerView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The root is cast only after all child lookups; a root of another class throws
      // ClassCastException at this point.
      return new FragmentFamilySafetyBinding((ConstraintLayout) rootView, bottomSheet,
          familyAddIcon, familySafetyLocationIcon, familySafetyMap, familySafetyMapIcon,
          managePeopleAndPlacesContainer, managePeopleAndPlacesTitle,
          managePeoplePlacesCheckInContainer, managePeoplePlacesFamilyList, placesContainer,
          progressCircular, progressOverlay, topBar);
    }
    // Only the first missing view is reported, and the message carries its resource name rather
    // than the integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
