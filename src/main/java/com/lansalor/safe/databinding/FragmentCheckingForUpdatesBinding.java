/*
 * Holds typed references to the views of the fragment_checking_for_updates layout, including a
 * StyledPlayerView and the FrameLayout around it. bind takes the root as activityMain and then
 * finds four child views by id; inflate builds the tree and calls bind. Any missing child stops
 * binding with a NullPointerException that names it.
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

public final class FragmentCheckingForUpdatesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root itself, so it is the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout activityMain;

  @NonNull
  public final TextView checkingForUpdatesDescription;

  @NonNull
  public final StyledPlayerView checkingForUpdatesPlayerView;

  @NonNull
  public final TextView checkingForUpdatesTitle;

  @NonNull
  public final FrameLayout checkingForUpdatesVideoLayout;

  private FragmentCheckingForUpdatesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityMain, @NonNull TextView checkingForUpdatesDescription,
      @NonNull StyledPlayerView checkingForUpdatesPlayerView,
      @NonNull TextView checkingForUpdatesTitle,
      @NonNull FrameLayout checkingForUpdatesVideoLayout) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.checkingForUpdatesDescription = checkingForUpdatesDescription;
    this.checkingForUpdatesPlayerView = checkingForUpdatesPlayerView;
    this.checkingForUpdatesTitle = checkingForUpdatesTitle;
    this.checkingForUpdatesVideoLayout = checkingForUpdatesVideoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCheckingForUpdatesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCheckingForUpdatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets the layout root rather than the parent.
    // attachToParent true then adds the root by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_checking_for_updates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCheckingForUpdatesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // This cast runs before any id is assigned, which works because every break below follows an
      // assignment to id. A root that is not a ConstraintLayout throws ClassCastException here,
      // before any lookup.
      ConstraintLayout activityMain = (ConstraintLayout) rootView;

      id = R.id.checking_for_updates_description;
      TextView checkingForUpdatesDescription = ViewBindings.findChildViewById(rootView, id);
      if (checkingForUpdatesDescription == null) {
        break missingId;
      }

      id = R.id.checking_for_updates_player_view;
      StyledPlayerView checkingForUpdatesPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (checkingForUpdatesPlayerView == null) {
        break missingId;
      }

      id = R.id.checking_for_updates_title;
      TextView checkingForUpdatesTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkingForUpdatesTitle == null) {
        break missingId;
      }

      id = R.id.checking_for_updates_video_layout;
      FrameLayout checkingForUpdatesVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkingForUpdatesVideoLayout == null) {
        break missingId;
      }

      // Reached only when all four lookups found their views.
      return new FragmentCheckingForUpdatesBinding((ConstraintLayout) rootView, activityMain,
          checkingForUpdatesDescription, checkingForUpdatesPlayerView, checkingForUpdatesTitle,
          checkingForUpdatesVideoLayout);
    }
    // Builds the message from the resource name of id, for example
    // package:id/checking_for_updates_title when that title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
