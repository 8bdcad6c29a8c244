/*
 * Binds the views of the fragment_know_your_device layout to typed fields. inflate builds the tree
 * and passes its root to bind, which looks up five children by id and then reuses the root itself
 * as mainConstraint. A missing child stops bind and throws with that view's resource name, so any
 * returned binding has all fields non-null.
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

public final class FragmentKnowYourDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout knowYourDeviceBottomContainer;

  @NonNull
  public final ImageView knowYourDeviceClose;

  @NonNull
  public final AppCompatButton knowYourDeviceContinue;

  @NonNull
  public final TextView knowYourDeviceDescription;

  @NonNull
  public final TextView knowYourDeviceTitle;

  /**
   * Refers to the same object as rootView; bind fills it from the root, not from a child lookup.
   */
  @NonNull
  public final ConstraintLayout mainConstraint;

  /**
   * Private; only bind calls it, and only after every lookup has succeeded.
   */
  private FragmentKnowYourDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout knowYourDeviceBottomContainer,
      @NonNull ImageView knowYourDeviceClose, @NonNull AppCompatButton knowYourDeviceContinue,
      @NonNull TextView knowYourDeviceDescription, @NonNull TextView knowYourDeviceTitle,
      @NonNull ConstraintLayout mainConstraint) {
    this.rootView = rootView;
    this.knowYourDeviceBottomContainer = knowYourDeviceBottomContainer;
    this.knowYourDeviceClose = knowYourDeviceClose;
    this.knowYourDeviceContinue = knowYourDeviceContinue;
    this.knowYourDeviceDescription = knowYourDeviceDescription;
    this.knowYourDeviceTitle = knowYourDeviceTitle;
    this.mainConstraint = mainConstraint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKnowYourDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKnowYourDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's top view, which bind needs; a non-null
    // parent only lends layout params here.
    View root = inflater.inflate(R.layout.fragment_know_your_device, parent, false);
    // When true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKnowYourDeviceBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported in the exception.
    int id;
    missingId: {
      // The id is stored before each lookup so that, after a break, the exception names the first
      // child in this order that was missing.
      id = R.id.know_your_device_bottom_container;
      ConstraintLayout knowYourDeviceBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (knowYourDeviceBottomContainer == null) {
        break missingId;
      }

      id = R.id.know_your_device_close;
      ImageView knowYourDeviceClose = ViewBindings.findChildViewById(rootView, id);
      if (knowYourDeviceClose == null) {
        break missingId;
      }

      id = R.id.know_your_device_continue;
      AppCompatButton knowYourDeviceContinue = ViewBindings.findChildViewById(rootView, id);
      if (knowYourDeviceContinue == null) {
        break missingId;
      }

      id = R.id.know_your_device_description;
      TextView knowYourDeviceDescription = ViewBindings.findChildViewById(rootView, id);
      if (knowYourDeviceDescription == null) {
        break missingId;
      }

      id = R.id.know_your_device_title;
      TextView knowYourDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (knowYourDeviceTitle == null) {
        break missingId;
      }

      // Unlike in FragmentInsertBatteryBinding, the root is cast only after all lookups succeed,
      // so a missing child is reported before a wrong root type could throw ClassCastException.
      ConstraintLayout mainConstraint = (ConstraintLayout) rootView;

      return new FragmentKnowYourDeviceBinding((ConstraintLayout) rootView,
          knowYourDeviceBottomContainer, knowYourDeviceClose, knowYourDeviceContinue,
          knowYourDeviceDescription, knowYourDeviceTitle, mainConstraint);
    }
    // Resolves the id to a name like package:id/know_your_device_title for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned; any missing child ends in this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
