/*
 * Maps the firmware update overlay layout to typed fields. inflate creates the layout, and bind
 * resolves each required view before constructing the binding. The root ConstraintLayout serves as
 * both the private rootView behind getRoot and the public updateFirmwareOverlay field. A missing
 * child stops bind with a NullPointerException naming the first absent id in lookup order.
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

public final class FragmentFirmwareUpdateOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView updateFirmwareCancel;

  @NonNull
  public final AppCompatButton updateFirmwareConfirm;

  @NonNull
  public final TextView updateFirmwareDescription;

  @NonNull
  public final ImageView updateFirmwareImage;

  /**
   * Same object as rootView, obtained in bind by a cast rather than a lookup.
   */
  @NonNull
  public final ConstraintLayout updateFirmwareOverlay;

  @NonNull
  public final TextView updateFirmwareTitle;

  private FragmentFirmwareUpdateOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView updateFirmwareCancel, @NonNull AppCompatButton updateFirmwareConfirm,
      @NonNull TextView updateFirmwareDescription, @NonNull ImageView updateFirmwareImage,
      @NonNull ConstraintLayout updateFirmwareOverlay, @NonNull TextView updateFirmwareTitle) {
    this.rootView = rootView;
    this.updateFirmwareCancel = updateFirmwareCancel;
    this.updateFirmwareConfirm = updateFirmwareConfirm;
    this.updateFirmwareDescription = updateFirmwareDescription;
    this.updateFirmwareImage = updateFirmwareImage;
    this.updateFirmwareOverlay = updateFirmwareOverlay;
    this.updateFirmwareTitle = updateFirmwareTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirmwareUpdateOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached, adds the root to the parent only when attachToParent is true, then binds
   * that root. The parent may be null only when not attaching.
   */
  @NonNull
  public static FragmentFirmwareUpdateOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_firmware_update_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root cast sits between the image and title lookups, so a root of the wrong type throws
   * ClassCastException only after the first four views are found.
   */
  @NonNull
  public static FragmentFirmwareUpdateOverlayBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.update_firmware_cancel;
      TextView updateFirmwareCancel = ViewBindings.findChildViewById(rootView, id);
      if (updateFirmwareCancel == null) {
        break missingId;
      }

      id = R.id.update_firmware_confirm;
      AppCompatButton updateFirmwareConfirm = ViewBindings.findChildViewById(rootView, id);
      if (updateFirmwareConfirm == null) {
        break missingId;
      }

      id = R.id.update_firmware_description;
      TextView updateFirmwareDescription = ViewBindings.findChildViewById(rootView, id);
      if (updateFirmwareDescription == null) {
        break missingId;
      }

      id = R.id.update_firmware_image;
      ImageView updateFirmwareImage = ViewBindings.findChildViewById(rootView, id);
      if (updateFirmwareImage == null) {
        break missingId;
      }

      // No id is set for this step, because casting the root cannot yield null. id still holds
      // R.id.update_firmware_image here, but it is only read after a failed null check, and the
      // cast is not checked for null.
      ConstraintLayout updateFirmwareOverlay = (ConstraintLayout) rootView;

      id = R.id.update_firmware_title;
      TextView updateFirmwareTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateFirmwareTitle == null) {
        break missingId;
      }

      // Returns only after all five lookups have found their views.
      return new FragmentFirmwareUpdateOverlayBinding((ConstraintLayout) rootView,
          updateFirmwareCancel, updateFirmwareConfirm, updateFirmwareDescription,
          updateFirmwareImage, updateFirmwareOverlay, updateFirmwareTitle);
    }
    // A missing view, for example update_firmware_title, leads here with id set to that view's id,
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
