/*
 * Wraps the cam_button_with_progress layout, a FrameLayout root holding a progress bar and a
 * button. inflate turns the layout resource into a view tree and hands its root to bind. bind
 * looks up both children by id and returns one object holding all three views. If a child is
 * absent, it throws a NullPointerException naming the first id it could not find. bind can also be
 * called on a tree inflated elsewhere, as long as that tree has the same ids and root type.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamButtonWithProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar circularProgressBar;

  @NonNull
  public final Button progressButton;

  private CamButtonWithProgressBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar circularProgressBar, @NonNull Button progressButton) {
    this.rootView = rootView;
    this.circularProgressBar = circularProgressBar;
    this.progressButton = progressButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamButtonWithProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamButtonWithProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout params, and attaching happens in the addView
    // below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.cam_button_with_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamButtonWithProgressBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in field order, so when both views are absent the message names
      // circularProgressBar.
      id = R.id.circularProgressBar;
      ProgressBar circularProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressBar == null) {
        break missingId;
      }

      id = R.id.progressButton;
      Button progressButton = ViewBindings.findChildViewById(rootView, id);
      if (progressButton == null) {
        break missingId;
      }

      return new CamButtonWithProgressBinding((FrameLayout) rootView, circularProgressBar,
          progressButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
