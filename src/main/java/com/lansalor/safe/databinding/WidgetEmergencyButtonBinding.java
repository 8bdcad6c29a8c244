/*
 * Binds the widget_emergency_button layout, whose root is a RelativeLayout, to three
 * RelativeLayout containers, an ImageView and two TextViews. inflate builds the layout without
 * attaching it, adds it to parent only on request, and then calls bind. bind looks up the six
 * children by ID in declaration order and stops at the first one that is absent, throwing with its
 * resource name. Only when all six are found is the root cast and the binding created.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class WidgetEmergencyButtonBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, held as a RelativeLayout after the cast there.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout buttonContainer;

  @NonNull
  public final ImageView emergencyButton;

  @NonNull
  public final RelativeLayout emergencyRespondersContainer;

  @NonNull
  public final TextView middleLine;

  @NonNull
  public final TextView tapToStatus;

  @NonNull
  public final RelativeLayout userLoggedOutContainer;

  private WidgetEmergencyButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout buttonContainer, @NonNull ImageView emergencyButton,
      @NonNull RelativeLayout emergencyRespondersContainer, @NonNull TextView middleLine,
      @NonNull TextView tapToStatus, @NonNull RelativeLayout userLoggedOutContainer) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.emergencyButton = emergencyButton;
    this.emergencyRespondersContainer = emergencyRespondersContainer;
    this.middleLine = middleLine;
    this.tapToStatus = tapToStatus;
    this.userLoggedOutContainer = userLoggedOutContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEmergencyButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout without a parent, so no container layout params are applied and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEmergencyButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout params while attachToRoot is false, so inflate returns the
    // layout's own root. Attaching is left to addView, and passing attachToParent true with a null
    // parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.widget_emergency_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEmergencyButtonBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any null lookup breaks out to the throw below, with id still holding that
    // lookup's ID.
    missingId: {
      id = R.id.button_container;
      // A view found under this ID but of another class fails the implied cast to RelativeLayout
      // with ClassCastException instead of reaching the null check.
      RelativeLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.emergency_button;
      ImageView emergencyButton = ViewBindings.findChildViewById(rootView, id);
      if (emergencyButton == null) {
        break missingId;
      }

      id = R.id.emergency_responders_container;
      RelativeLayout emergencyRespondersContainer = ViewBindings.findChildViewById(rootView, id);
      if (emergencyRespondersContainer == null) {
        break missingId;
      }

      id = R.id.middle_line;
      TextView middleLine = ViewBindings.findChildViewById(rootView, id);
      if (middleLine == null) {
        break missingId;
      }

      id = R.id.tap_to_status;
      TextView tapToStatus = ViewBindings.findChildViewById(rootView, id);
      if (tapToStatus == null) {
        break missingId;
      }

      id = R.id.user_logged_out_container;
      RelativeLayout userLoggedOutContainer = ViewBindings.findChildViewById(rootView, id);
      if (userLoggedOutContainer == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all six children were found, so a root of
      // another class throws ClassCastException here.
      return new WidgetEmergencyButtonBinding((RelativeLayout) rootView, buttonContainer,
          emergencyButton, emergencyRespondersContainer, middleLine, tapToStatus,
          userLoggedOutContainer);
    }
    // The numeric ID is turned into its full resource name, so the message names which of the six
    // views is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
