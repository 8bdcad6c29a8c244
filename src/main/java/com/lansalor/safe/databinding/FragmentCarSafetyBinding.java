/*
 * Holds typed references to the views of the fragment_car_safety layout, so callers reach them
 * without their own id lookups. Both inflate overloads build the view tree and hand its root to
 * bind, which also accepts a tree inflated elsewhere. bind checks each of eight required children
 * by id and creates the binding only when all of them are found; otherwise it throws and nothing
 * is returned.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.lansalor.safe.ui.BottomSheetLayout;

public final class FragmentCarSafetyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomSheetLayout bottomSheet;

  @NonNull
  public final ImageView imgCrashResponse;

  /**
   * The same object as rootView: bind casts the root instead of searching for it, so this field
   * and getRoot() always refer to one view.
   */
  @NonNull
  public final ConstraintLayout mainConstraint;

  @NonNull
  public final LinearLayout swipeDispatchKnob;

  @NonNull
  public final TextView swipeDispatchSwipeArea;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textHowItWorks;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final FragmentContainerView topBar;

  /**
   * Reached only from bind, after every lookup returned non-null, so the NonNull fields hold real
   * views on every instance.
   */
  private FragmentCarSafetyBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetLayout bottomSheet, @NonNull ImageView imgCrashResponse,
      @NonNull ConstraintLayout mainConstraint, @NonNull LinearLayout swipeDispatchKnob,
      @NonNull TextView swipeDispatchSwipeArea, @NonNull TextView textDescription,
      @NonNull TextView textHowItWorks, @NonNull TextView textTitle,
      @NonNull FragmentContainerView topBar) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.imgCrashResponse = imgCrashResponse;
    this.mainConstraint = mainConstraint;
    this.swipeDispatchKnob = swipeDispatchKnob;
    this.swipeDispatchSwipeArea = swipeDispatchSwipeArea;
    this.textDescription = textDescription;
    this.textHowItWorks = textHowItWorks;
    this.textTitle = textTitle;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCarSafetyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCarSafetyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because LayoutInflater would otherwise
    // return the parent rather than the layout's root, and bind must receive the root. The parent
    // still supplies the layout parameters. Passing attachToParent as true needs a non-null
    // parent, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_car_safety, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCarSafetyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in a fixed order and id is set before each one, so when several views are
    // absent, only the first in this order is named.
    missingId: {
      id = R.id.bottomSheet;
      BottomSheetLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.img_crash_response;
      ImageView imgCrashResponse = ViewBindings.findChildViewById(rootView, id);
      if (imgCrashResponse == null) {
        break missingId;
      }

      // This cast comes after two lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only once bottomSheet and img_crash_response have been found.
      ConstraintLayout mainConstraint = (ConstraintLayout) rootView;

      id = R.id.swipe_dispatch_knob;
      LinearLayout swipeDispatchKnob = ViewBindings.findChildViewById(rootView, id);
      if (swipeDispatchKnob == null) {
        break missingId;
      }

      id = R.id.swipe_dispatch_swipe_area;
      TextView swipeDispatchSwipeArea = ViewBindings.findChildViewById(rootView, id);
      if (swipeDispatchSwipeArea == null) {
        break missingId;
      }

      id = R.id.text_description;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_how_it_works;
      TextView textHowItWorks = ViewBindings.findChildViewById(rootView, id);
      if (textHowItWorks == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.top_bar;
      FragmentContainerView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      return new FragmentCarSafetyBinding((ConstraintLayout) rootView, bottomSheet,
          imgCrashResponse, mainConstraint, swipeDispatchKnob, swipeDispatchSwipeArea,
          textDescription, textHowItWorks, textTitle, topBar);
    }
    // Example: with text_description absent, id equals R.id.text_description here, and the
    // NullPointerException message ends with its full resource name, of the form
    // package:id/text_description.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
