/*
 * Inflates the cardview_enable_notification layout and keeps typed references to eight child
 * views, two of them SwitchCompat toggles, beside the ConstraintLayout root. inflate passes the
 * new root to bind, which resolves the ids one at a time and calls the private constructor only
 * once every view is found. The first missing id ends the lookup and surfaces as a
 * NullPointerException with that id's resource name; no partly bound instance is created.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class CardviewEnableNotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView enableNotificationArrives;

  /**
   * SwitchCompat gives callers direct access to the toggle's checked state; a view at this id that
   * is not a SwitchCompat fails the implicit cast in bind with ClassCastException.
   */
  @NonNull
  public final SwitchCompat enableNotificationArrivesToggle;

  @NonNull
  public final ImageView enableNotificationImage;

  @NonNull
  public final TextView enableNotificationLeaves;

  @NonNull
  public final SwitchCompat enableNotificationLeavesToggle;

  /**
   * Held as View, so the layout may use any view class for this id.
   */
  @NonNull
  public final View enableNotificationSeparator;

  @NonNull
  public final TextView enableNotificationSubtitle;

  @NonNull
  public final TextView enableNotificationTitle;

  /**
   * Private so every instance comes from bind with all eight views present.
   */
  private CardviewEnableNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView enableNotificationArrives,
      @NonNull SwitchCompat enableNotificationArrivesToggle,
      @NonNull ImageView enableNotificationImage, @NonNull TextView enableNotificationLeaves,
      @NonNull SwitchCompat enableNotificationLeavesToggle,
      @NonNull View enableNotificationSeparator, @NonNull TextView enableNotificationSubtitle,
      @NonNull TextView enableNotificationTitle) {
    this.rootView = rootView;
    this.enableNotificationArrives = enableNotificationArrives;
    this.enableNotificationArrivesToggle = enableNotificationArrivesToggle;
    this.enableNotificationImage = enableNotificationImage;
    this.enableNotificationLeaves = enableNotificationLeaves;
    this.enableNotificationLeavesToggle = enableNotificationLeavesToggle;
    this.enableNotificationSeparator = enableNotificationSeparator;
    this.enableNotificationSubtitle = enableNotificationSubtitle;
    this.enableNotificationTitle = enableNotificationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): no parent, no attaching, and no parent-derived
   * layout params for the root.
   */
  @NonNull
  public static CardviewEnableNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewEnableNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so inflate returns the layout's root instead of parent; attaching
    // is done by addView, which needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.cardview_enable_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewEnableNotificationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in the order below, each overwriting id before it runs. Example: with the leaves
    // toggle absent but the four earlier views present, id is set to
    // R.id.enable_notification_leaves_toggle, and the break skips the remaining three lookups and
    // the return, so the message names that toggle.
    missingId: {
      id = R.id.enable_notification_arrives;
      TextView enableNotificationArrives = ViewBindings.findChildViewById(rootView, id);
      if (enableNotificationArrives == null) {
        break missingId;
      }

      id = R.id.enable_notification_arrives_toggle;
      SwitchCompat enableNotificationArrivesToggle = ViewBindings.findChildViewById(rootView, id);
      if (enableNotificationArrivesToggle == null) {
        break missingId;
      }

      id = R.id.enable_notification_image;
      ImageView enableNotificationImage = ViewBindings.findChildViewById(rootView, id);
      if (enableNotificationImage == null) {
        break missingId;
      }

      id = R.id.enable_notification_leaves;
      TextView enableNotificationLeaves = ViewBindings.findChildViewById(rootView, id);
      if (enableNotificationLeaves == null) {
        break missingId;
      }

      id = R.id.enable_notification_leaves_toggle;
      SwitchCompat enableNotificationLeavesToggle = ViewBindings.findChildViewById(rootView, id);
      if (enableNotificationLeavesToggle == null) {
        break missingId;
      }

      id = R.id.enable_notification_separator;
      View enableNotificationSeparator = ViewBindings.findChildViewById(rootView, id);
      if (enableNotificationSeparator == null) {
        break missingId;
      }

      id = R.id.enable_notification_subtitle;
      TextView enableNotificationSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (enableNotificationSubtitle == null) {
        break missingId;
      }

      id = R.id.enable_notification_title;
      TextView enableNotificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (enableNotificationTitle == null) {
        break missingId;
      }

      return new CardviewEnableNotificationBinding((ConstraintLayout) rootView,
          enableNotificationArrives, enableNotificationArrivesToggle, enableNotificationImage,
          enableNotificationLeaves, enableNotificationLeavesToggle, enableNotificationSeparator,
          enableNotificationSubtitle, enableNotificationTitle);
    }
    // Reached only through a break, so id here is always the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
