/*
 * Binds the fragment_screw_cap layout to typed fields under a ConstraintLayout root. The fields
 * are a close icon, a try-again button, a title, a second text, a FrameLayout and an ExoPlayer
 * StyledPlayerView. inflate builds the tree and hands its root to bind. bind takes the root as
 * activityMain, resolves six children by id in order, and either constructs the binding or throws
 * naming the first id not found.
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

public final class FragmentScrewCapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView and getRoot(), filled by cast rather than an id lookup.
   */
  @NonNull
  public final ConstraintLayout activityMain;

  @NonNull
  public final AppCompatButton buttonTryAgain;

  @NonNull
  public final ImageView closeIcon;

  /**
   * The lookup is generic, so the assignment in bind casts to StyledPlayerView. A view of another
   * class at player_view would fail there with ClassCastException, not with the missing-view
   * exception.
   */
  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final TextView textMySubscription4;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final FrameLayout videoFrameLayout;

  private FragmentScrewCapBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityMain, @NonNull AppCompatButton buttonTryAgain,
      @NonNull ImageView closeIcon, @NonNull StyledPlayerView playerView,
      @NonNull TextView textMySubscription4, @NonNull TextView textTitle,
      @NonNull FrameLayout videoFrameLayout) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.buttonTryAgain = buttonTryAgain;
    this.closeIcon = closeIcon;
    this.playerView = playerView;
    this.textMySubscription4 = textMySubscription4;
    this.textTitle = textTitle;
    this.videoFrameLayout = videoFrameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScrewCapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; attaching the root is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScrewCapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. The addView below attaches the root,
    // and a true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_screw_cap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScrewCapBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The cast runs before any lookup, so a non-ConstraintLayout root fails at once with
      // ClassCastException.
      ConstraintLayout activityMain = (ConstraintLayout) rootView;

      // Each failed lookup breaks with id at that lookup. For example, a missing player_view stops
      // after the button and close icon, and the two texts and the frame are never checked.
      id = R.id.button_try_again;
      AppCompatButton buttonTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (buttonTryAgain == null) {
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

      id = R.id.text_my_subscription4;
      TextView textMySubscription4 = ViewBindings.findChildViewById(rootView, id);
      if (textMySubscription4 == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // This id is camel case, unlike the others, so an error for it would end in
      // :id/videoFrameLayout.
      id = R.id.videoFrameLayout;
      FrameLayout videoFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoFrameLayout == null) {
        break missingId;
      }

      return new FragmentScrewCapBinding((ConstraintLayout) rootView, activityMain, buttonTryAgain,
          closeIcon, playerView, textMySubscription4, textTitle, videoFrameLayout);
    }
    // getResourceName converts the numeric id into its package:type/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
