/*
 * Binds the fragment_reset_device layout (a button, a close icon and a title under a
 * ConstraintLayout root) to typed fields. inflate builds the tree and calls bind, which checks the
 * three ids in order and either returns the binding or throws naming the first one missing.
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
 * All fields are final and non-null once bind returns; instances come only from bind or inflate.
 */
public final class FragmentResetDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton resetDeviceButton;

  @NonNull
  public final ImageView resetDeviceClose;

  @NonNull
  public final TextView resetDeviceTitle;

  private FragmentResetDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton resetDeviceButton, @NonNull ImageView resetDeviceClose,
      @NonNull TextView resetDeviceTitle) {
    this.rootView = rootView;
    this.resetDeviceButton = resetDeviceButton;
    this.resetDeviceClose = resetDeviceClose;
    this.resetDeviceTitle = resetDeviceTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResetDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResetDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params; addView below does the attaching, and a
    // true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_reset_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResetDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run button, close, title. If the close icon is absent, the block is left with id at
    // reset_device_close before the title is checked, so the message names only the close icon
    // even when the title is missing too.
    missingId: {
      id = R.id.reset_device_button;
      AppCompatButton resetDeviceButton = ViewBindings.findChildViewById(rootView, id);
      if (resetDeviceButton == null) {
        break missingId;
      }

      id = R.id.reset_device_close;
      ImageView resetDeviceClose = ViewBindings.findChildViewById(rootView, id);
      if (resetDeviceClose == null) {
        break missingId;
      }

      id = R.id.reset_device_title;
      TextView resetDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (resetDeviceTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a ConstraintLayout.
      return new FragmentResetDeviceBinding((ConstraintLayout) rootView, resetDeviceButton,
          resetDeviceClose, resetDeviceTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
