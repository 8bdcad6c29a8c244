/*
 * Holds typed references to the views of the fragment_device_updating layout, built either by
 * inflating that layout or by wrapping a root that is already inflated. Both inflate overloads end
 * in bind. bind looks up each required child by id in a fixed order and throws on the first one
 * absent, so callers never get a partly filled object. The layout root is reachable twice: through
 * getRoot and through the public activityMain field.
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

public final class FragmentDeviceUpdatingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout activityMain;

  @NonNull
  public final TextView deviceUpdatingDescription;

  @NonNull
  public final StyledPlayerView deviceUpdatingPlayerView;

  @NonNull
  public final TextView deviceUpdatingStatus;

  @NonNull
  public final TextView deviceUpdatingTitle;

  @NonNull
  public final FrameLayout deviceUpdatingVideoLayout;

  private FragmentDeviceUpdatingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityMain, @NonNull TextView deviceUpdatingDescription,
      @NonNull StyledPlayerView deviceUpdatingPlayerView, @NonNull TextView deviceUpdatingStatus,
      @NonNull TextView deviceUpdatingTitle, @NonNull FrameLayout deviceUpdatingVideoLayout) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.deviceUpdatingDescription = deviceUpdatingDescription;
    this.deviceUpdatingPlayerView = deviceUpdatingPlayerView;
    this.deviceUpdatingStatus = deviceUpdatingStatus;
    this.deviceUpdatingTitle = deviceUpdatingTitle;
    this.deviceUpdatingVideoLayout = deviceUpdatingVideoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceUpdatingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceUpdatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root rather than the parent. A
    // given parent only supplies layout params, and attaching happens below. With attachToParent
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_device_updating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceUpdatingBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves this block with id still holding the id that was not found, and
    // the message names the first missing view in check order. Example: if the description
    // resolves but the player view does not, the message ends in the resource name of
    // device_updating_player_view.
    missingId: {
      // Throws ClassCastException when the root is not a ConstraintLayout, before any child is
      // looked up.
      ConstraintLayout activityMain = (ConstraintLayout) rootView;

      id = R.id.device_updating_description;
      // findChildViewById searches below the root, and a view found under the id but of another
      // class fails with ClassCastException at this assignment.
      TextView deviceUpdatingDescription = ViewBindings.findChildViewById(rootView, id);
      if (deviceUpdatingDescription == null) {
        break missingId;
      }

      id = R.id.device_updating_player_view;
      StyledPlayerView deviceUpdatingPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (deviceUpdatingPlayerView == null) {
        break missingId;
      }

      id = R.id.device_updating_status;
      TextView deviceUpdatingStatus = ViewBindings.findChildViewById(rootView, id);
      if (deviceUpdatingStatus == null) {
        break missingId;
      }

      id = R.id.device_updating_title;
      TextView deviceUpdatingTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceUpdatingTitle == null) {
        break missingId;
      }

      id = R.id.device_updating_video_layout;
      FrameLayout deviceUpdatingVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceUpdatingVideoLayout == null) {
        break missingId;
      }

      return new FragmentDeviceUpdatingBinding((ConstraintLayout) rootView, activityMain,
          deviceUpdatingDescription, deviceUpdatingPlayerView, deviceUpdatingStatus,
          deviceUpdatingTitle, deviceUpdatingVideoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
