/*
 * Inflates the cardview_my_place layout and binds one ImageView and two TextViews from it, plus
 * the ConstraintLayout root, into final fields. bind resolves the three ids in order and
 * constructs the object only when all are found; otherwise it throws a NullPointerException with
 * the first missing id's resource name.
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

public final class CardviewMyPlaceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView myPlaceIcon;

  @NonNull
  public final TextView myPlaceName;

  @NonNull
  public final TextView myPlaceStreet;

  private CardviewMyPlaceBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView myPlaceIcon,
      @NonNull TextView myPlaceName, @NonNull TextView myPlaceStreet) {
    this.rootView = rootView;
    this.myPlaceIcon = myPlaceIcon;
    this.myPlaceName = myPlaceName;
    this.myPlaceStreet = myPlaceStreet;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardviewMyPlaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false returns the layout root; parent, if given, only shapes its
   * layout params until the optional addView, which needs parent non-null.
   */
  @NonNull
  public static CardviewMyPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cardview_my_place, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewMyPlaceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Example: with my_place_icon present and my_place_name absent, the second check breaks with
    // id equal to R.id.my_place_name, so my_place_street is never looked up and the message names
    // my_place_name.
    missingId: {
      id = R.id.my_place_icon;
      ImageView myPlaceIcon = ViewBindings.findChildViewById(rootView, id);
      if (myPlaceIcon == null) {
        break missingId;
      }

      id = R.id.my_place_name;
      TextView myPlaceName = ViewBindings.findChildViewById(rootView, id);
      if (myPlaceName == null) {
        break missingId;
      }

      id = R.id.my_place_street;
      TextView myPlaceStreet = ViewBindings.findChildViewById(rootView, id);
      if (myPlaceStreet == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a ConstraintLayout.
      return new CardviewMyPlaceBinding((ConstraintLayout) rootView, myPlaceIcon, myPlaceName,
          myPlaceStreet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
