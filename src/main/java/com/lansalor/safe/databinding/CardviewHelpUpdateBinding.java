/*
 * Inflates the cardview_help_update layout and exposes two Guideline helpers and four further
 * child views together with its ConstraintLayout root. bind looks up all six ids in a fixed order,
 * starting with the two guidelines, and only then constructs the object; the first id that
 * resolves to nothing is named in a NullPointerException.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class CardviewHelpUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guidelines are ConstraintLayout helpers for positioning; bind still treats them as required,
   * so both ids must stay in the layout.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ImageView helpUpdateCircle;

  @NonNull
  public final TextView helpUpdateInfo;

  /**
   * Held as plain View, so any view class at this id is accepted.
   */
  @NonNull
  public final View helpUpdateSeparator;

  @NonNull
  public final TextView helpUpdateTime;

  private CardviewHelpUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull ImageView helpUpdateCircle, @NonNull TextView helpUpdateInfo,
      @NonNull View helpUpdateSeparator, @NonNull TextView helpUpdateTime) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.helpUpdateCircle = helpUpdateCircle;
    this.helpUpdateInfo = helpUpdateInfo;
    this.helpUpdateSeparator = helpUpdateSeparator;
    this.helpUpdateTime = helpUpdateTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, no attaching: the caller places getRoot() itself.
   */
  @NonNull
  public static CardviewHelpUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewHelpUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the layout root, not parent; when attachToParent is true the
    // addView call needs a non-null parent.
    View root = inflater.inflate(R.layout.cardview_help_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewHelpUpdateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Example: if guideline_left is missing, id is R.id.guideline_left when the first check
    // breaks, none of the other five ids are tried, and the throw below reports only that one.
    missingId: {
      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.help_update_circle;
      ImageView helpUpdateCircle = ViewBindings.findChildViewById(rootView, id);
      if (helpUpdateCircle == null) {
        break missingId;
      }

      id = R.id.help_update_info;
      TextView helpUpdateInfo = ViewBindings.findChildViewById(rootView, id);
      if (helpUpdateInfo == null) {
        break missingId;
      }

      id = R.id.help_update_separator;
      View helpUpdateSeparator = ViewBindings.findChildViewById(rootView, id);
      if (helpUpdateSeparator == null) {
        break missingId;
      }

      id = R.id.help_update_time;
      TextView helpUpdateTime = ViewBindings.findChildViewById(rootView, id);
      if (helpUpdateTime == null) {
        break missingId;
      }

      // Reached only with all six views found; the cast requires the layout root to be a
      // ConstraintLayout.
      return new CardviewHelpUpdateBinding((ConstraintLayout) rootView, guidelineLeft,
          guidelineRight, helpUpdateCircle, helpUpdateInfo, helpUpdateSeparator, helpUpdateTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
