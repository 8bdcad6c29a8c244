/*
 * Gives typed access to the alert-canceled layout's button, description and title. inflate loads
 * the layout and calls bind, which resolves the three children by ID in order and throws naming
 * the first one missing, otherwise wrapping them with the root.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentAlertCanceledBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton alertCanceledButton;

  @NonNull
  public final TextView alertCanceledDescription;

  @NonNull
  public final TextView alertCanceledTitle;

  private FragmentAlertCanceledBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton alertCanceledButton,
      @NonNull TextView alertCanceledDescription, @NonNull TextView alertCanceledTitle) {
    this.rootView = rootView;
    this.alertCanceledButton = alertCanceledButton;
    this.alertCanceledDescription = alertCanceledDescription;
    this.alertCanceledTitle = alertCanceledTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlertCanceledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlertCanceledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView, so a true attachToParent needs a non-null parent or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_alert_canceled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlertCanceledBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every search, so a break leaves it pointing at the first child not
    // found, which the code after this block reports.
    missingId: {
      id = R.id.alert_canceled_button;
      AppCompatButton alertCanceledButton = ViewBindings.findChildViewById(rootView, id);
      if (alertCanceledButton == null) {
        break missingId;
      }

      id = R.id.alert_canceled_description;
      TextView alertCanceledDescription = ViewBindings.findChildViewById(rootView, id);
      if (alertCanceledDescription == null) {
        break missingId;
      }

      id = R.id.alert_canceled_title;
      TextView alertCanceledTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertCanceledTitle == null) {
        break missingId;
      }

      // Reached only with all three children present; the root must be a ConstraintLayout or this
      // cast throws ClassCastException.
      return new FragmentAlertCanceledBinding((ConstraintLayout) rootView, alertCanceledButton,
          alertCanceledDescription, alertCanceledTitle);
    }
    // Resolves the missing ID to its resource name and throws, so the caller never gets a binding
    // with an empty field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
