/*
 * Binds the fragment_dispatch_help layout to sixteen typed view fields plus the root. The fields
 * are a close button, a title, three parallel groups of container, image and name for fire,
 * medical and police, three guidelines, and two subscription texts. inflate turns the layout into
 * a view tree and passes its root to bind. bind fetches every required child by id, one at a time,
 * and builds the object through the private constructor only when all are found. A single absent
 * id stops the process with a NullPointerException naming that id, so callers receive either a
 * complete binding or none.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentDispatchHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dispatchHelpCloseButton;

  /**
   * Fire, medical and police each have a container, an image and a name. bind requires all nine,
   * so code that treats the three groups alike can rely on every one being set.
   */
  @NonNull
  public final ConstraintLayout dispatchHelpFireContainer;

  @NonNull
  public final ImageView dispatchHelpFireImage;

  @NonNull
  public final TextView dispatchHelpFireName;

  @NonNull
  public final ConstraintLayout dispatchHelpMedicalContainer;

  @NonNull
  public final ImageView dispatchHelpMedicalImage;

  @NonNull
  public final TextView dispatchHelpMedicalName;

  @NonNull
  public final ConstraintLayout dispatchHelpPoliceContainer;

  @NonNull
  public final ImageView dispatchHelpPoliceImage;

  @NonNull
  public final TextView dispatchHelpPoliceName;

  @NonNull
  public final TextView dispatchHelpTitle;

  /**
   * The guidelines follow alphabetical order, so guidelineThree comes before guidelineTwo here, in
   * the constructor and in bind. Go by name, not position.
   */
  @NonNull
  public final Guideline guidelineOne;

  @NonNull
  public final Guideline guidelineThree;

  @NonNull
  public final Guideline guidelineTwo;

  @NonNull
  public final TextView subscriptionNeededLearnMore;

  @NonNull
  public final TextView subscriptionNeededText;

  /**
   * Takes the views in the same order as the fields. Many parameters share a type, so the compiler
   * cannot catch two swapped arguments, and the call in bind must keep this exact order.
   */
  private FragmentDispatchHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dispatchHelpCloseButton,
      @NonNull ConstraintLayout dispatchHelpFireContainer,
      @NonNull ImageView dispatchHelpFireImage, @NonNull TextView dispatchHelpFireName,
      @NonNull ConstraintLayout dispatchHelpMedicalContainer,
      @NonNull ImageView dispatchHelpMedicalImage, @NonNull TextView dispatchHelpMedicalName,
      @NonNull ConstraintLayout dispatchHelpPoliceContainer,
      @NonNull ImageView dispatchHelpPoliceImage, @NonNull TextView dispatchHelpPoliceName,
      @NonNull TextView dispatchHelpTitle, @NonNull Guideline guidelineOne,
      @NonNull Guideline guidelineThree, @NonNull Guideline guidelineTwo,
      @NonNull TextView subscriptionNeededLearnMore,
      @NonNull TextView subscriptionNeededText) {
    this.rootView = rootView;
    this.dispatchHelpCloseButton = dispatchHelpCloseButton;
    this.dispatchHelpFireContainer = dispatchHelpFireContainer;
    this.dispatchHelpFireImage = dispatchHelpFireImage;
    this.dispatchHelpFireName = dispatchHelpFireName;
    this.dispatchHelpMedicalContainer = dispatchHelpMedicalContainer;
    this.dispatchHelpMedicalImage = dispatchHelpMedicalImage;
    this.dispatchHelpMedicalName = dispatchHelpMedicalName;
    this.dispatchHelpPoliceContainer = dispatchHelpPoliceContainer;
    this.dispatchHelpPoliceImage = dispatchHelpPoliceImage;
    this.dispatchHelpPoliceName = dispatchHelpPoliceName;
    this.dispatchHelpTitle = dispatchHelpTitle;
    this.guidelineOne = guidelineOne;
    this.guidelineThree = guidelineThree;
    this.guidelineTwo = guidelineTwo;
    this.subscriptionNeededLearnMore = subscriptionNeededLearnMore;
    this.subscriptionNeededText = subscriptionNeededText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDispatchHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so nothing is attached and the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDispatchHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, which bind needs.
    // Attaching, if asked for, is done explicitly below.
    View root = inflater.inflate(R.layout.fragment_dispatch_help, parent, false);
    // attachToParent true requires a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDispatchHelpBinding bind(@NonNull View rootView) {
    int id;
    // Every break leaves id set to the lookup that failed, and the code after the block turns that
    // id into the message. Example: if the first fourteen ids resolve but
    // subscription_needed_learn_more does not, the message names that id, and
    // subscription_needed_text is never checked.
    missingId: {
      id = R.id.dispatch_help_close_button;
      // A view that exists under this id but is not an ImageView fails here with
      // ClassCastException, not with the missing-view error.
      ImageView dispatchHelpCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (dispatchHelpCloseButton == null) {
        break missingId;
      }

      id = R.id.dispatch_help_fire_container;
      ConstraintLayout dispatchHelpFireContainer = ViewBindings.findChildViewById(rootView, id);
      if (dispatchHelpFireContainer == null) {
        break missingId;
      }

      id = R.id.dispatch_help_fire_image;
      ImageView dispatchHelpFireImage = ViewBindings.findChildViewById(rootView, id);
      if (dispatchHelpFireImage == null) {
        break missingId;
      }

      id = R.id.dispatch_help_fire_name;
      TextView dispatchHelpFireName = ViewBindings.findChildViewById(rootView, id);
      if (dispatchHelpFireName == null) {
        break missingId;
      }

      id = R.id.dispatch_help_medical_container;
      ConstraintLayout dispatchHelpMedicalContainer = ViewBindings.findChildViewById(rootView, id);
      if (dispatchHelpMedicalContainer == null) {
        break missingId;
      }

      id = R.id.dispatch_help_medical_image;
      ImageView dispatchHelpMedicalImage = ViewBindings.findChildViewById(rootView, id);
      if (dispatchHelpMedicalImage == null) {
        break missingId;
      }

      id = R.id.dispatch_help_medical_name;
      TextView dispatchHelpMedicalName = ViewBindings.findChildViewById(rootView, id);
      if (dispatchHelpMedicalName == null) {
        break missingId;
      }

      id = R.id.dispatch_help_police_container;
      ConstraintLayout dispatchHelpPoliceContainer = ViewBindings.findChildViewById(rootView, id);
      if (dispatchHelpPoliceContainer == null) {
        break missingId;
      }

      id = R.id.dispatch_help_police_image;
      ImageView dispatchHelpPoliceImage = ViewBindings.findChildViewById(rootView, id);
      if (dispatchHelpPoliceImage == null) {
        break missingId;
      }

      id = R.id.dispatch_help_police_name;
      TextView dispatchHelpPoliceName = ViewBindings.findChildViewById(rootView, id);
      if (dispatchHelpPoliceName == null) {
        break missingId;
      }

      id = R.id.dispatch_help_title;
      TextView dispatchHelpTitle = ViewBindings.findChildViewById(rootView, id);
      if (dispatchHelpTitle == null) {
        break missingId;
      }

      // Guidelines are looked up like any other child. A layout without one fails bind just as a
      // missing text would.
      id = R.id.guideline_one;
      Guideline guidelineOne = ViewBindings.findChildViewById(rootView, id);
      if (guidelineOne == null) {
        break missingId;
      }

      id = R.id.guideline_three;
      Guideline guidelineThree = ViewBindings.findChildViewById(rootView, id);
      if (guidelineThree == null) {
        break missingId;
      }

      id = R.id.guideline_two;
      Guideline guidelineTwo = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTwo == null) {
        break missingId;
      }

      id = R.id.subscription_needed_learn_more;
      TextView subscriptionNeededLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionNeededLearnMore == null) {
        break missingId;
      }

      id = R.id.subscription_needed_text;
      TextView subscriptionNeededText = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionNeededText == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed. Here the cast of the root to
      // ConstraintLayout comes last, so a wrong root type surfaces as ClassCastException only once
      // every child has been found.
      return new FragmentDispatchHelpBinding((ConstraintLayout) rootView, dispatchHelpCloseButton,
          dispatchHelpFireContainer, dispatchHelpFireImage, dispatchHelpFireName,
          dispatchHelpMedicalContainer, dispatchHelpMedicalImage, dispatchHelpMedicalName,
          dispatchHelpPoliceContainer, dispatchHelpPoliceImage, dispatchHelpPoliceName,
          dispatchHelpTitle, guidelineOne, guidelineThree, guidelineTwo,
          subscriptionNeededLearnMore, subscriptionNeededText);
    }
    // getResourceName gives the full package:type/entry form of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
