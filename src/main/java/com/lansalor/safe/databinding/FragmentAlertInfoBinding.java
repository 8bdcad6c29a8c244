/*
 * Gives typed access to the views of the fragment_alert_info layout. The static inflate methods
 * build the view tree and pass its root to bind, which resolves eleven child views by id and hands
 * them to the private constructor. The resulting object only holds final references, so callers
 * read text views, buttons and images straight from its public fields, and getRoot returns the top
 * of the tree. If any required id is absent from the tree, bind throws before an object exists, so
 * a returned binding always has every field set.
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

public final class FragmentAlertInfoBinding implements ViewBinding {
  /**
   * The ConstraintLayout at the top of the inflated tree. It is private and exposed through
   * getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertCancelDescription;

  /**
   * A second ConstraintLayout nested below the root, not the root itself, because bind finds it
   * with a child lookup.
   */
  @NonNull
  public final ConstraintLayout alertOverlay;

  @NonNull
  public final ImageView arloLogo;

  @NonNull
  public final TextView bulletOne;

  @NonNull
  public final TextView bulletOneText;

  @NonNull
  public final TextView bulletTwo;

  @NonNull
  public final TextView bulletTwoText;

  @NonNull
  public final AppCompatButton buttonContinue;

  @NonNull
  public final AppCompatButton buttonGotIt;

  @NonNull
  public final ImageView imageAlert;

  @NonNull
  public final TextView textTitle;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null.
   */
  private FragmentAlertInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertCancelDescription, @NonNull ConstraintLayout alertOverlay,
      @NonNull ImageView arloLogo, @NonNull TextView bulletOne, @NonNull TextView bulletOneText,
      @NonNull TextView bulletTwo, @NonNull TextView bulletTwoText,
      @NonNull AppCompatButton buttonContinue, @NonNull AppCompatButton buttonGotIt,
      @NonNull ImageView imageAlert, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.alertCancelDescription = alertCancelDescription;
    this.alertOverlay = alertOverlay;
    this.arloLogo = arloLogo;
    this.bulletOne = bulletOne;
    this.bulletOneText = bulletOneText;
    this.bulletTwo = bulletTwo;
    this.bulletTwoText = bulletTwoText;
    this.buttonContinue = buttonContinue;
    this.buttonGotIt = buttonGotIt;
    this.imageAlert = imageAlert;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so there is no container ViewGroup to build the root's own layout
   * attributes against and they are not applied. Use the three-argument form when the view will go
   * into a known container.
   */
  @NonNull
  public static FragmentAlertInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, and the root is added by hand only when
   * attachToParent is true, while parent still serves to build the root's layout parameters.
   * Passing true with a null parent fails at addView with a NullPointerException.
   */
  @NonNull
  public static FragmentAlertInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_alert_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ids in a fixed order and stops at the first one absent from the tree. Because id
   * always holds the id being tried, it names the missing view once the labelled block is left.
   * Lookups search only below rootView, and rootView must be a ConstraintLayout or the final cast
   * throws ClassCastException.
   */
  @NonNull
  public static FragmentAlertInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.alert_cancel_description;
      // The lookup returns whatever type the variable expects, so a view with this id but another
      // class throws ClassCastException rather than the missing-id error.
      TextView alertCancelDescription = ViewBindings.findChildViewById(rootView, id);
      if (alertCancelDescription == null) {
        break missingId;
      }

      id = R.id.alert_overlay;
      ConstraintLayout alertOverlay = ViewBindings.findChildViewById(rootView, id);
      if (alertOverlay == null) {
        break missingId;
      }

      id = R.id.arlo_logo;
      ImageView arloLogo = ViewBindings.findChildViewById(rootView, id);
      if (arloLogo == null) {
        break missingId;
      }

      id = R.id.bullet_one;
      TextView bulletOne = ViewBindings.findChildViewById(rootView, id);
      if (bulletOne == null) {
        break missingId;
      }

      id = R.id.bullet_one_text;
      TextView bulletOneText = ViewBindings.findChildViewById(rootView, id);
      if (bulletOneText == null) {
        break missingId;
      }

      id = R.id.bullet_two;
      TextView bulletTwo = ViewBindings.findChildViewById(rootView, id);
      if (bulletTwo == null) {
        break missingId;
      }

      id = R.id.bullet_two_text;
      TextView bulletTwoText = ViewBindings.findChildViewById(rootView, id);
      if (bulletTwoText == null) {
        break missingId;
      }

      id = R.id.button_continue;
      AppCompatButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.button_got_it;
      AppCompatButton buttonGotIt = ViewBindings.findChildViewById(rootView, id);
      if (buttonGotIt == null) {
        break missingId;
      }

      id = R.id.image_alert;
      ImageView imageAlert = ViewBindings.findChildViewById(rootView, id);
      if (imageAlert == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new FragmentAlertInfoBinding((ConstraintLayout) rootView, alertCancelDescription,
          alertOverlay, arloLogo, bulletOne, bulletOneText, bulletTwo, bulletTwoText, buttonContinue,
          buttonGotIt, imageAlert, textTitle);
    }
    // Example: if button_got_it is missing, the eight ids before it are found, id still holds
    // R.id.button_got_it, and the message ends with its package-qualified resource name of the
    // form package:id/button_got_it. Only this first missing id is reported, even when later ones
    // are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
