/*
 * Binds the views of the fragment_lets_practice layout to typed fields. inflate builds the tree
 * and calls bind, which finds five children by id in order, takes the root as mainConstraint and
 * calls the private constructor. The first child not found makes bind throw with its resource name
 * instead of returning.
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

/**
 * All references are final and set once, so an instance stays tied to the tree it was bound from.
 */
public final class FragmentLetsPracticeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout letsPracticeBottomContainer;

  @NonNull
  public final ImageView letsPracticeClose;

  @NonNull
  public final AppCompatButton letsPracticeContinue;

  @NonNull
  public final TextView letsPracticeDescription;

  @NonNull
  public final TextView letsPracticeTitle;

  /**
   * The same object as rootView, cast from the root in bind.
   */
  @NonNull
  public final ConstraintLayout mainConstraint;

  private FragmentLetsPracticeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout letsPracticeBottomContainer, @NonNull ImageView letsPracticeClose,
      @NonNull AppCompatButton letsPracticeContinue, @NonNull TextView letsPracticeDescription,
      @NonNull TextView letsPracticeTitle, @NonNull ConstraintLayout mainConstraint) {
    this.rootView = rootView;
    this.letsPracticeBottomContainer = letsPracticeBottomContainer;
    this.letsPracticeClose = letsPracticeClose;
    this.letsPracticeContinue = letsPracticeContinue;
    this.letsPracticeDescription = letsPracticeDescription;
    this.letsPracticeTitle = letsPracticeTitle;
    this.mainConstraint = mainConstraint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a root that is not attached; with no parent, it also gets no layout params from a
   * container.
   */
  @NonNull
  public static FragmentLetsPracticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLetsPracticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the layout's top view; attaching, when
    // asked, is done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_lets_practice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLetsPracticeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported in the exception.
    int id;
    missingId: {
      // id is updated before every lookup so the code after the labeled block knows which view was
      // missing; lookups stop at the first miss.
      id = R.id.lets_practice_bottom_container;
      ConstraintLayout letsPracticeBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (letsPracticeBottomContainer == null) {
        break missingId;
      }

      id = R.id.lets_practice_close;
      ImageView letsPracticeClose = ViewBindings.findChildViewById(rootView, id);
      if (letsPracticeClose == null) {
        break missingId;
      }

      id = R.id.lets_practice_continue;
      AppCompatButton letsPracticeContinue = ViewBindings.findChildViewById(rootView, id);
      if (letsPracticeContinue == null) {
        break missingId;
      }

      id = R.id.lets_practice_description;
      TextView letsPracticeDescription = ViewBindings.findChildViewById(rootView, id);
      if (letsPracticeDescription == null) {
        break missingId;
      }

      id = R.id.lets_practice_title;
      TextView letsPracticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (letsPracticeTitle == null) {
        break missingId;
      }

      // This cast runs only once every child has been found; a root that is not a ConstraintLayout
      // then throws ClassCastException.
      ConstraintLayout mainConstraint = (ConstraintLayout) rootView;

      return new FragmentLetsPracticeBinding((ConstraintLayout) rootView,
          letsPracticeBottomContainer, letsPracticeClose, letsPracticeContinue,
          letsPracticeDescription, letsPracticeTitle, mainConstraint);
    }
    // For a missing title, for example, the message ends with a name of the form
    // package:id/lets_practice_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
