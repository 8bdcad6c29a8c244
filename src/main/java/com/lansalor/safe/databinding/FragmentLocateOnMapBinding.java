/*
 * Binds the fragment_locate_on_map layout to final, typed references for its back image,
 * AppCompatButton, marker image and title text. Both inflate overloads build the view tree from
 * the layout and pass it to bind. bind looks up each required child by id in a fixed order and
 * either returns a holder or throws, naming the first child it could not find.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentLocateOnMapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView locateOnMapBack;

  @NonNull
  public final AppCompatButton locateOnMapButton;

  @NonNull
  public final ImageView locateOnMapMarker;

  @NonNull
  public final TextView locateOnMapTitle;

  private FragmentLocateOnMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView locateOnMapBack, @NonNull AppCompatButton locateOnMapButton,
      @NonNull ImageView locateOnMapMarker, @NonNull TextView locateOnMapTitle) {
    this.rootView = rootView;
    this.locateOnMapBack = locateOnMapBack;
    this.locateOnMapButton = locateOnMapButton;
    this.locateOnMapMarker = locateOnMapMarker;
    this.locateOnMapTitle = locateOnMapTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocateOnMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocateOnMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so it can build layout params for the root, and
    // attaching is done in the step below, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_locate_on_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocateOnMapBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // The first lookup that returns null breaks out with id still holding that view's id, and
    // every later lookup is skipped. For example, if the back image is found but the button is
    // not, id equals R.id.locate_on_map_button at the break, and the message names that resource.
    missingId: {
      id = R.id.locate_on_map_back;
      ImageView locateOnMapBack = ViewBindings.findChildViewById(rootView, id);
      if (locateOnMapBack == null) {
        break missingId;
      }

      id = R.id.locate_on_map_button;
      AppCompatButton locateOnMapButton = ViewBindings.findChildViewById(rootView, id);
      if (locateOnMapButton == null) {
        break missingId;
      }

      id = R.id.locate_on_map_marker;
      ImageView locateOnMapMarker = ViewBindings.findChildViewById(rootView, id);
      if (locateOnMapMarker == null) {
        break missingId;
      }

      id = R.id.locate_on_map_title;
      TextView locateOnMapTitle = ViewBindings.findChildViewById(rootView, id);
      if (locateOnMapTitle == null) {
        break missingId;
      }

      // Reached only when all four children were found; the cast needs the layout root to be a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new FragmentLocateOnMapBinding((ConstraintLayout) rootView, locateOnMapBack,
          locateOnMapButton, locateOnMapMarker, locateOnMapTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
