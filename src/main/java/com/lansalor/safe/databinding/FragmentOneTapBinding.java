/*
 * Binds the fragment_one_tap layout to final references for a close image, an inner
 * ConstraintLayout container, description and title TextViews, and the root again under a second
 * name. inflate builds the tree and passes it to bind, which checks four ids in order and throws a
 * NullPointerException naming the first missing one. The root needs no lookup, so it is never
 * reported missing.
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

public final class FragmentOneTapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, so this field and getRoot() return one instance.
   */
  @NonNull
  public final ConstraintLayout mainConstraint;

  @NonNull
  public final ImageView oneTapClose;

  @NonNull
  public final ConstraintLayout oneTapContainer;

  @NonNull
  public final TextView oneTapDescription;

  @NonNull
  public final TextView oneTapTitle;

  private FragmentOneTapBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mainConstraint, @NonNull ImageView oneTapClose,
      @NonNull ConstraintLayout oneTapContainer, @NonNull TextView oneTapDescription,
      @NonNull TextView oneTapTitle) {
    this.rootView = rootView;
    this.mainConstraint = mainConstraint;
    this.oneTapClose = oneTapClose;
    this.oneTapContainer = oneTapContainer;
    this.oneTapDescription = oneTapDescription;
    this.oneTapTitle = oneTapTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOneTapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_* attributes are not applied and the view is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOneTapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent helps the inflater build layout params only; the attach step below needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_one_tap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOneTapBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // mainConstraint is cast before any lookup, so a root that is not a ConstraintLayout throws
    // ClassCastException ahead of the missing-view checks. The first lookup that returns null
    // breaks out with id set to that view; if the close image is missing, nothing else is looked
    // up.
    missingId: {
      // The root layout itself is the main constraint layout.
      ConstraintLayout mainConstraint = (ConstraintLayout) rootView;

      id = R.id.one_tap_close;
      ImageView oneTapClose = ViewBindings.findChildViewById(rootView, id);
      if (oneTapClose == null) {
        break missingId;
      }

      id = R.id.one_tap_container;
      ConstraintLayout oneTapContainer = ViewBindings.findChildViewById(rootView, id);
      if (oneTapContainer == null) {
        break missingId;
      }

      id = R.id.one_tap_description;
      TextView oneTapDescription = ViewBindings.findChildViewById(rootView, id);
      if (oneTapDescription == null) {
        break missingId;
      }

      id = R.id.one_tap_title;
      TextView oneTapTitle = ViewBindings.findChildViewById(rootView, id);
      if (oneTapTitle == null) {
        break missingId;
      }

      // The root is cast a second time for the root argument; both casts yield the same object
      // that mainConstraint holds.
      return new FragmentOneTapBinding((ConstraintLayout) rootView, mainConstraint, oneTapClose,
          oneTapContainer, oneTapDescription, oneTapTitle);
    }
    // Runs only after a break, when id holds the one lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
