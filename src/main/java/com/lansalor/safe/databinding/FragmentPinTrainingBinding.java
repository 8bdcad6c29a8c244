/*
 * Gives typed access to the six required views of the fragment_pin_training layout: an
 * AlertButton, an image, a practice container and three text views. Both inflate overloads build
 * the tree and pass the root to bind. bind finds each view by id in a fixed order and throws on
 * the first one missing, and the private constructor stores the results in final fields.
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
import com.lansalor.safe.ui.AlertButton;

public final class FragmentPinTrainingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same AlertButton type, under the same alert_button id, that FragmentPersonalSafetyBinding
   * binds. Each binding holds its own instance, one per inflated tree.
   */
  @NonNull
  public final AlertButton alertButton;

  @NonNull
  public final ImageView arloLogo;

  @NonNull
  public final TextView letsGo;

  /**
   * A nested ConstraintLayout found by id. It is distinct from rootView, although both have the
   * same type.
   */
  @NonNull
  public final ConstraintLayout letsPracticeContainer;

  @NonNull
  public final TextView pressHold;

  @NonNull
  public final TextView trainingPracticeTitle;

  /**
   * Private, so instances come only from bind, with every argument already checked for null.
   */
  private FragmentPinTrainingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AlertButton alertButton, @NonNull ImageView arloLogo, @NonNull TextView letsGo,
      @NonNull ConstraintLayout letsPracticeContainer, @NonNull TextView pressHold,
      @NonNull TextView trainingPracticeTitle) {
    this.rootView = rootView;
    this.alertButton = alertButton;
    this.arloLogo = arloLogo;
    this.letsGo = letsGo;
    this.letsPracticeContainer = letsPracticeContainer;
    this.pressHold = pressHold;
    this.trainingPracticeTitle = trainingPracticeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPinTrainingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPinTrainingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so that inflate returns the layout's root rather than parent. The
    // parent only shapes the root's layout params, and addView below attaches it when asked, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_pin_training, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPinTrainingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the current lookup's id, so a break reports the first absent view in the order
    // alert button, logo, lets go, container, press hold, title.
    missingId: {
      id = R.id.alert_button;
      AlertButton alertButton = ViewBindings.findChildViewById(rootView, id);
      if (alertButton == null) {
        break missingId;
      }

      id = R.id.arlo_logo;
      ImageView arloLogo = ViewBindings.findChildViewById(rootView, id);
      if (arloLogo == null) {
        break missingId;
      }

      id = R.id.lets_go;
      TextView letsGo = ViewBindings.findChildViewById(rootView, id);
      if (letsGo == null) {
        break missingId;
      }

      id = R.id.lets_practice_container;
      ConstraintLayout letsPracticeContainer = ViewBindings.findChildViewById(rootView, id);
      if (letsPracticeContainer == null) {
        break missingId;
      }

      id = R.id.press_hold;
      TextView pressHold = ViewBindings.findChildViewById(rootView, id);
      if (pressHold == null) {
        break missingId;
      }

      id = R.id.training_practice_title;
      TextView trainingPracticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (trainingPracticeTitle == null) {
        break missingId;
      }

      // The root cast runs last; a root that is not a ConstraintLayout throws ClassCastException
      // here, after all six lookups.
      return new FragmentPinTrainingBinding((ConstraintLayout) rootView, alertButton, arloLogo,
          letsGo, letsPracticeContainer, pressHold, trainingPracticeTitle);
    }
    // Converts the missing id into its package-qualified resource name, so the exception names the
    // view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
