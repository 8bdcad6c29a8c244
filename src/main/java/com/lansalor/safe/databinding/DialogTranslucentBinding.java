/*
 * Binds the translucent dialog layout. It keeps the ConstraintLayout root, an inner
 * ConstraintLayout found by ID, an image and a title. bind resolves the three children in order.
 * It then builds the binding or throws a NullPointerException naming the first missing ID.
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

/**
 * View Binding class for {@code R.layout.dialog_translucent}.
 */
public final class DialogTranslucentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Unlike container in the check button binding, this layout is found by ID among the root's
   * children rather than taken from the root itself.
   */
  @NonNull
  public final ConstraintLayout customAlertContainer;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  private DialogTranslucentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout customAlertContainer, @NonNull ImageView image,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.customAlertContainer = customAlertContainer;
    this.image = image;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTranslucentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container supplies layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTranslucentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_translucent, parent, false);
    if (attachToParent) {
      // The root is added here because the inflater was told not to attach it. A null parent with
      // attachToParent true cannot be attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTranslucentBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.custom_alert_container;
      // A child with this ID that is not a ConstraintLayout throws ClassCastException at this
      // assignment rather than reaching the missing-view message.
      ConstraintLayout customAlertContainer = ViewBindings.findChildViewById(rootView, id);
      if (customAlertContainer == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Two ConstraintLayouts are passed side by side: the cast root first, then the inner
      // container. Their order must match the constructor's parameters.
      return new DialogTranslucentBinding((ConstraintLayout) rootView, customAlertContainer, image,
          title);
    }
    // When both custom_alert_container and image are absent, id is still
    // R.id.custom_alert_container, because the first break ends the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
