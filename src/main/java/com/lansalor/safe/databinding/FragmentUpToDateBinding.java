/*
 * Wraps the fragment_up_to_date layout, which holds a StyledPlayerView, in a holder with typed
 * fields for four required children and the ConstraintLayout root. inflate builds the tree and
 * passes its root to bind. bind casts the root, finds each child by id and builds the binding, or
 * throws NullPointerException naming the first id it could not find.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public final class FragmentUpToDateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root view itself, cast in bind, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout activityMain;

  @NonNull
  public final AppCompatButton upToDateContinue;

  @NonNull
  public final StyledPlayerView upToDatePlayerView;

  @NonNull
  public final TextView upToDateTitle;

  @NonNull
  public final FrameLayout upToDateVideoLayout;

  private FragmentUpToDateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityMain, @NonNull AppCompatButton upToDateContinue,
      @NonNull StyledPlayerView upToDatePlayerView, @NonNull TextView upToDateTitle,
      @NonNull FrameLayout upToDateVideoLayout) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.upToDateContinue = upToDateContinue;
    this.upToDatePlayerView = upToDatePlayerView;
    this.upToDateTitle = upToDateTitle;
    this.upToDateVideoLayout = upToDateVideoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpToDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpToDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the new root comes back instead of the parent; the parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.fragment_up_to_date, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpToDateBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that after a break it holds the first missing id in the order
    // below.
    int id;
    missingId: {
      // Cast before any lookup, so a root of another class throws ClassCastException before any
      // child is searched.
      ConstraintLayout activityMain = (ConstraintLayout) rootView;

      id = R.id.up_to_date_continue;
      AppCompatButton upToDateContinue = ViewBindings.findChildViewById(rootView, id);
      if (upToDateContinue == null) {
        break missingId;
      }

      id = R.id.up_to_date_player_view;
      // The found view is cast to StyledPlayerView on assignment, so a view of another class with
      // this id throws ClassCastException rather than counting as missing.
      StyledPlayerView upToDatePlayerView = ViewBindings.findChildViewById(rootView, id);
      if (upToDatePlayerView == null) {
        break missingId;
      }

      id = R.id.up_to_date_title;
      TextView upToDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (upToDateTitle == null) {
        break missingId;
      }

      id = R.id.up_to_date_video_layout;
      FrameLayout upToDateVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (upToDateVideoLayout == null) {
        break missingId;
      }

      return new FragmentUpToDateBinding((ConstraintLayout) rootView, activityMain,
          upToDateContinue, upToDatePlayerView, upToDateTitle, upToDateVideoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
