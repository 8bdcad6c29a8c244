/*
 * Turns the fragment_device_found layout into one object holding typed references to its root
 * ConstraintLayout, a StyledPlayerView, a title TextView and a FrameLayout. Both inflate overloads
 * build the view tree and hand it to bind. bind looks up each child by id and throws a
 * NullPointerException naming the first id it cannot find; otherwise it creates the binding
 * through the private constructor, so every public field of an existing instance is non-null.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public final class FragmentDeviceFoundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StyledPlayerView deviceFoundPlayerView;

  @NonNull
  public final TextView deviceFoundTitle;

  @NonNull
  public final FrameLayout deviceFoundVideoLayout;

  /**
   * Private, so bind is the only way to get an instance, and bind calls it only after every lookup
   * has returned a view.
   */
  private FragmentDeviceFoundBinding(@NonNull ConstraintLayout rootView,
      @NonNull StyledPlayerView deviceFoundPlayerView, @NonNull TextView deviceFoundTitle,
      @NonNull FrameLayout deviceFoundVideoLayout) {
    this.rootView = rootView;
    this.deviceFoundPlayerView = deviceFoundPlayerView;
    this.deviceFoundTitle = deviceFoundTitle;
    this.deviceFoundVideoLayout = deviceFoundVideoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceFoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attachment to the addView call below, so parent must be non-null
    // whenever attachToParent is true; a non-null parent still supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.fragment_device_found, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceFoundBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before each lookup, so a break leaves the block with id holding the view that
    // failed; if only the title is absent, the message names device_found_title even though the
    // player view was found.
    missingId: {
      id = R.id.device_found_player_view;
      StyledPlayerView deviceFoundPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (deviceFoundPlayerView == null) {
        break missingId;
      }

      id = R.id.device_found_title;
      TextView deviceFoundTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceFoundTitle == null) {
        break missingId;
      }

      id = R.id.device_found_video_layout;
      FrameLayout deviceFoundVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceFoundVideoLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when all
      // three children were found.
      return new FragmentDeviceFoundBinding((ConstraintLayout) rootView, deviceFoundPlayerView,
          deviceFoundTitle, deviceFoundVideoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
