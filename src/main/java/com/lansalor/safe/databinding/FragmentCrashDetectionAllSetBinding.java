/*
 * Holds typed references to the three views of the fragment_crash_detection_all_set layout: two
 * text views and an OK button. inflate builds the tree and passes its root to bind, which finds
 * each view by id and throws if any of them is absent.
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

public final class FragmentCrashDetectionAllSetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertCanceledDescription;

  @NonNull
  public final TextView alertCanceledTitle;

  @NonNull
  public final AppCompatButton buttonOk;

  /**
   * Only bind calls this, after all three lookups have returned views.
   */
  private FragmentCrashDetectionAllSetBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertCanceledDescription, @NonNull TextView alertCanceledTitle,
      @NonNull AppCompatButton buttonOk) {
    this.rootView = rootView;
    this.alertCanceledDescription = alertCanceledDescription;
    this.alertCanceledTitle = alertCanceledTitle;
    this.buttonOk = buttonOk;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCrashDetectionAllSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCrashDetectionAllSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the layout root rather than the parent. With
    // attachToParent true, the parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_crash_detection_all_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCrashDetectionAllSetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Checks follow the order description, title, button, so only the first absent view is
    // reported.
    missingId: {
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

      id = R.id.button_ok;
      AppCompatButton buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      return new FragmentCrashDetectionAllSetBinding((ConstraintLayout) rootView,
          alertCanceledDescription, alertCanceledTitle, buttonOk);
    }
    // If button_ok alone is missing, id is R.id.button_ok and the message names that resource, in
    // the form package:id/button_ok.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
