/*
 * Binds the fragment_manage_places layout to final references for a back image, description and
 * title TextViews, a RecyclerView and a separator View. inflate creates the tree from the layout
 * and delegates to bind. bind resolves the five children by id in declaration order and throws a
 * NullPointerException naming the first one it cannot find. The list is only located here; filling
 * it is up to the caller.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentManagePlacesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView managePlacesBack;

  @NonNull
  public final TextView managePlacesDescription;

  /**
   * This class sets neither an adapter nor a layout manager on the list, so the caller must supply
   * both before it shows items.
   */
  @NonNull
  public final RecyclerView managePlacesList;

  /**
   * Kept as a plain View, since nothing beyond View methods is needed without a cast.
   */
  @NonNull
  public final View managePlacesSeparator;

  @NonNull
  public final TextView managePlacesTitle;

  /**
   * Private so that holders come only from bind, which has already checked every argument for
   * null.
   */
  private FragmentManagePlacesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView managePlacesBack, @NonNull TextView managePlacesDescription,
      @NonNull RecyclerView managePlacesList, @NonNull View managePlacesSeparator,
      @NonNull TextView managePlacesTitle) {
    this.rootView = rootView;
    this.managePlacesBack = managePlacesBack;
    this.managePlacesDescription = managePlacesDescription;
    this.managePlacesList = managePlacesList;
    this.managePlacesSeparator = managePlacesSeparator;
    this.managePlacesTitle = managePlacesTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManagePlacesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManagePlacesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater size the root from it while this method decides on
    // attaching; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_manage_places, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManagePlacesBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // A break leaves id at the failed lookup and skips the rest. If the description and list are
    // both missing, only manage_places_description is named, because it is checked first.
    missingId: {
      id = R.id.manage_places_back;
      ImageView managePlacesBack = ViewBindings.findChildViewById(rootView, id);
      if (managePlacesBack == null) {
        break missingId;
      }

      id = R.id.manage_places_description;
      TextView managePlacesDescription = ViewBindings.findChildViewById(rootView, id);
      if (managePlacesDescription == null) {
        break missingId;
      }

      id = R.id.manage_places_list;
      RecyclerView managePlacesList = ViewBindings.findChildViewById(rootView, id);
      if (managePlacesList == null) {
        break missingId;
      }

      id = R.id.manage_places_separator;
      View managePlacesSeparator = ViewBindings.findChildViewById(rootView, id);
      if (managePlacesSeparator == null) {
        break missingId;
      }

      id = R.id.manage_places_title;
      TextView managePlacesTitle = ViewBindings.findChildViewById(rootView, id);
      if (managePlacesTitle == null) {
        break missingId;
      }

      // Reached only when all five children were found; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new FragmentManagePlacesBinding((ConstraintLayout) rootView, managePlacesBack,
          managePlacesDescription, managePlacesList, managePlacesSeparator, managePlacesTitle);
    }
    // getResourceName expands the id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
