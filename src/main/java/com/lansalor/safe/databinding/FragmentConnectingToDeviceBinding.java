/*
 * Holds typed references to the views of the fragment_connecting_to_device layout: a
 * StyledPlayerView with its FrameLayout, and three text views. inflate creates the tree and
 * forwards its root to bind, which finds the five views by id in a fixed order and builds the
 * binding only when all of them exist. No field aliases the root; it is reachable only through
 * getRoot.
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

public final class FragmentConnectingToDeviceBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot; every other field is a descendant found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StyledPlayerView connectingToDevicePlayerView;

  @NonNull
  public final TextView connectingToDeviceStatus;

  @NonNull
  public final TextView connectingToDeviceSubtitle;

  @NonNull
  public final TextView connectingToDeviceTitle;

  @NonNull
  public final FrameLayout connectingToDeviceVideoLayout;

  private FragmentConnectingToDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull StyledPlayerView connectingToDevicePlayerView,
      @NonNull TextView connectingToDeviceStatus, @NonNull TextView connectingToDeviceSubtitle,
      @NonNull TextView connectingToDeviceTitle,
      @NonNull FrameLayout connectingToDeviceVideoLayout) {
    this.rootView = rootView;
    this.connectingToDevicePlayerView = connectingToDevicePlayerView;
    this.connectingToDeviceStatus = connectingToDeviceStatus;
    this.connectingToDeviceSubtitle = connectingToDeviceSubtitle;
    this.connectingToDeviceTitle = connectingToDeviceTitle;
    this.connectingToDeviceVideoLayout = connectingToDeviceVideoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConnectingToDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is detached, and its XML layout parameters are not applied by any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConnectingToDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the call returns the layout's own root for bind. Attaching
    // afterwards with addView needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_connecting_to_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConnectingToDeviceBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is assigned right before each lookup, so a break leaves it naming the first view, in this
    // order, that could not be found.
    missingId: {
      id = R.id.connecting_to_device_player_view;
      StyledPlayerView connectingToDevicePlayerView = ViewBindings.findChildViewById(rootView, id);
      if (connectingToDevicePlayerView == null) {
        break missingId;
      }

      id = R.id.connecting_to_device_status;
      TextView connectingToDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectingToDeviceStatus == null) {
        break missingId;
      }

      id = R.id.connecting_to_device_subtitle;
      TextView connectingToDeviceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (connectingToDeviceSubtitle == null) {
        break missingId;
      }

      id = R.id.connecting_to_device_title;
      TextView connectingToDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (connectingToDeviceTitle == null) {
        break missingId;
      }

      id = R.id.connecting_to_device_video_layout;
      FrameLayout connectingToDeviceVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectingToDeviceVideoLayout == null) {
        break missingId;
      }

      // All five lookups have succeeded here. The root cast fails with ClassCastException if the
      // root is not a ConstraintLayout.
      return new FragmentConnectingToDeviceBinding((ConstraintLayout) rootView,
          connectingToDevicePlayerView, connectingToDeviceStatus, connectingToDeviceSubtitle,
          connectingToDeviceTitle, connectingToDeviceVideoLayout);
    }
    // Example: without connecting_to_device_status, id is R.id.connecting_to_device_status, and
    // the exception names it in the form package:id/connecting_to_device_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
