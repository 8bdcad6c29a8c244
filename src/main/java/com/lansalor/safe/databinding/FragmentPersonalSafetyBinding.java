/*
 * Gives typed access to the seven required views of the fragment_personal_safety layout, including
 * an AlertButton, a bottom sheet, a device status area, a guideline and a fragment container. The
 * inflate overloads build the tree and hand its root to bind. bind finds each child by id in a
 * fixed order and throws NullPointerException, naming the first id that is absent. The private
 * constructor then stores the references in final fields.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.lansalor.safe.ui.AlertButton;
import com.lansalor.safe.ui.BottomSheetLayout;

public final class FragmentPersonalSafetyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AlertButton alertButton;

  @NonNull
  public final BottomSheetLayout bottomSheet;

  @NonNull
  public final LinearLayout deviceErrorContainer;

  /**
   * A ConstraintLayout nested inside the root; it is a separate object from rootView, found by its
   * own id.
   */
  @NonNull
  public final ConstraintLayout deviceStatusContainer;

  @NonNull
  public final TextView deviceStatusText;

  /**
   * A Guideline is a View, so it is found and null-checked like the others even though it draws
   * nothing; layouts that drop it would make bind throw.
   */
  @NonNull
  public final Guideline guidelineTop;

  /**
   * Only the container view is bound. The binding adds no fragment to it, so whatever shows in the
   * top bar is committed by other code.
   */
  @NonNull
  public final FragmentContainerView topBar;

  /**
   * Private; bind is the only caller, and it passes references that have already been
   * null-checked.
   */
  private FragmentPersonalSafetyBinding(@NonNull ConstraintLayout rootView,
      @NonNull AlertButton alertButton, @NonNull BottomSheetLayout bottomSheet,
      @NonNull LinearLayout deviceErrorContainer,
      @NonNull ConstraintLayout deviceStatusContainer, @NonNull TextView deviceStatusText,
      @NonNull Guideline guidelineTop, @NonNull FragmentContainerView topBar) {
    this.rootView = rootView;
    this.alertButton = alertButton;
    this.bottomSheet = bottomSheet;
    this.deviceErrorContainer = deviceErrorContainer;
    this.deviceStatusContainer = deviceStatusContainer;
    this.deviceStatusText = deviceStatusText;
    this.guidelineTop = guidelineTop;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPersonalSafetyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPersonalSafetyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater returns the layout's root; the parent, if any,
    // only supplies layout params. addView then attaches it when asked, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_personal_safety, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPersonalSafetyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress. On the first null, break exits with that id still set, so
    // the error below names that view and skips every later lookup.
    missingId: {
      id = R.id.alert_button;
      AlertButton alertButton = ViewBindings.findChildViewById(rootView, id);
      if (alertButton == null) {
        break missingId;
      }

      id = R.id.bottomSheet;
      BottomSheetLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.device_error_container;
      // findChildViewById infers its return type from this variable, so a view of another class
      // under this id throws ClassCastException instead of breaking out.
      LinearLayout deviceErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceErrorContainer == null) {
        break missingId;
      }

      id = R.id.device_status_container;
      ConstraintLayout deviceStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatusContainer == null) {
        break missingId;
      }

      id = R.id.device_status_text;
      TextView deviceStatusText = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatusText == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.top_bar;
      FragmentContainerView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The root cast happens only after all seven children are found, so a root that is not a
      // ConstraintLayout surfaces here as ClassCastException.
      return new FragmentPersonalSafetyBinding((ConstraintLayout) rootView, alertButton,
          bottomSheet, deviceErrorContainer, deviceStatusContainer, deviceStatusText,
          guidelineTop, topBar);
    }
    // The failing int id becomes its package-qualified resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
