/*
 * Binds the fragment_looking_for_device layout to final references for a close image, an ExoPlayer
 * StyledPlayerView, three TextViews and a FrameLayout. inflate builds the view tree and passes it
 * to bind. bind checks each id in declaration order and throws at the first one missing, so a
 * holder exists only when all six views are present. The player view is only located here; no
 * player is attached by this class.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public final class FragmentLookingForDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView lookingForDeviceClose;

  /**
   * Bound but not configured; connecting a player and controlling playback is left to whoever
   * holds this binding.
   */
  @NonNull
  public final StyledPlayerView lookingForDevicePlayerView;

  @NonNull
  public final TextView lookingForDeviceSubtitle;

  @NonNull
  public final TextView lookingForDeviceSubtitle2;

  @NonNull
  public final TextView lookingForDeviceTitle;

  /**
   * A FrameLayout held separately from the player view, so both the container and the player can
   * be reached directly.
   */
  @NonNull
  public final FrameLayout lookingForDeviceVideoLayout;

  private FragmentLookingForDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView lookingForDeviceClose,
      @NonNull StyledPlayerView lookingForDevicePlayerView,
      @NonNull TextView lookingForDeviceSubtitle, @NonNull TextView lookingForDeviceSubtitle2,
      @NonNull TextView lookingForDeviceTitle, @NonNull FrameLayout lookingForDeviceVideoLayout) {
    this.rootView = rootView;
    this.lookingForDeviceClose = lookingForDeviceClose;
    this.lookingForDevicePlayerView = lookingForDevicePlayerView;
    this.lookingForDeviceSubtitle = lookingForDeviceSubtitle;
    this.lookingForDeviceSubtitle2 = lookingForDeviceSubtitle2;
    this.lookingForDeviceTitle = lookingForDeviceTitle;
    this.lookingForDeviceVideoLayout = lookingForDeviceVideoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLookingForDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent, so the root's layout_* attributes are not turned
    // into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLookingForDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching happens on the next lines, which
    // require a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_looking_for_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLookingForDeviceBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Six lookups run in turn, and the first null breaks out with id set to that view. For
    // example, if close, player view and subtitle are found but subtitle2 is not, three lookups
    // succeed and the message names looking_for_device_subtitle2.
    missingId: {
      id = R.id.looking_for_device_close;
      ImageView lookingForDeviceClose = ViewBindings.findChildViewById(rootView, id);
      if (lookingForDeviceClose == null) {
        break missingId;
      }

      id = R.id.looking_for_device_player_view;
      // The generic lookup casts to StyledPlayerView unchecked, so the layout must declare a
      // StyledPlayerView or a subclass under this id, or the assignment throws ClassCastException.
      StyledPlayerView lookingForDevicePlayerView = ViewBindings.findChildViewById(rootView, id);
      if (lookingForDevicePlayerView == null) {
        break missingId;
      }

      id = R.id.looking_for_device_subtitle;
      TextView lookingForDeviceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (lookingForDeviceSubtitle == null) {
        break missingId;
      }

      id = R.id.looking_for_device_subtitle2;
      TextView lookingForDeviceSubtitle2 = ViewBindings.findChildViewById(rootView, id);
      if (lookingForDeviceSubtitle2 == null) {
        break missingId;
      }

      id = R.id.looking_for_device_title;
      TextView lookingForDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (lookingForDeviceTitle == null) {
        break missingId;
      }

      id = R.id.looking_for_device_video_layout;
      FrameLayout lookingForDeviceVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (lookingForDeviceVideoLayout == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the root cast requires a ConstraintLayout at
      // the top of the layout.
      return new FragmentLookingForDeviceBinding((ConstraintLayout) rootView, lookingForDeviceClose,
          lookingForDevicePlayerView, lookingForDeviceSubtitle, lookingForDeviceSubtitle2,
          lookingForDeviceTitle, lookingForDeviceVideoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
