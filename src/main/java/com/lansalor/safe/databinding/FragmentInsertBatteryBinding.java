/*
 * Binds the views of the fragment_insert_battery layout to typed fields. inflate builds the tree,
 * and bind takes the root itself as activityMain. bind then looks up five children by id in a
 * fixed order before calling the private constructor. A missing child stops bind and throws with
 * that view's resource name, so a returned binding has every field non-null.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public final class FragmentInsertBatteryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, because bind casts the root itself into this field
   * rather than finding a child.
   */
  @NonNull
  public final ConstraintLayout activityMain;

  @NonNull
  public final AppCompatButton buttonContinueScrewcap;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final FrameLayout videoFrameLayout;

  private FragmentInsertBatteryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityMain, @NonNull AppCompatButton buttonContinueScrewcap,
      @NonNull ImageView closeIcon, @NonNull StyledPlayerView playerView,
      @NonNull TextView textTitle, @NonNull FrameLayout videoFrameLayout) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.buttonContinueScrewcap = buttonContinueScrewcap;
    this.closeIcon = closeIcon;
    this.playerView = playerView;
    this.textTitle = textTitle;
    this.videoFrameLayout = videoFrameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInsertBatteryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInsertBatteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning this layout's top view for bind; parent, when given, only
    // supplies layout params, and attachment happens below.
    View root = inflater.inflate(R.layout.fragment_insert_battery, parent, false);
    // When true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInsertBatteryBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported in the exception.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before a missing child could be reported.
      ConstraintLayout activityMain = (ConstraintLayout) rootView;

      // Setting id before each lookup lets the code after the block name the first view, in this
      // order, that was not found.
      id = R.id.button_continue_screwcap;
      AppCompatButton buttonContinueScrewcap = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinueScrewcap == null) {
        break missingId;
      }

      id = R.id.close_icon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.player_view;
      StyledPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // This id is the camelCase videoFrameLayout exactly as written, unlike the underscore ids
      // above it.
      id = R.id.videoFrameLayout;
      FrameLayout videoFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoFrameLayout == null) {
        break missingId;
      }

      return new FragmentInsertBatteryBinding((ConstraintLayout) rootView, activityMain,
          buttonContinueScrewcap, closeIcon, playerView, textTitle, videoFrameLayout);
    }
    // Gives a name such as package:id/close_icon in the message instead of the bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
