/*
 * Binds the unauthenticated_activity layout, a ConstraintLayout root that holds a
 * loadingBackground FrameLayout and a FragmentContainerView, to typed fields. inflate creates the
 * tree and passes its root to bind. bind looks up loadingBackground first and then
 * unauthenticated_nav_host_fragment, and throws on the first one absent instead of returning a
 * partial binding.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class UnauthenticatedActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout loadingBackground;

  /**
   * Typed as FragmentContainerView, so the view with this id must be of that type, or bind fails
   * with ClassCastException.
   */
  @NonNull
  public final FragmentContainerView unauthenticatedNavHostFragment;

  private UnauthenticatedActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout loadingBackground,
      @NonNull FragmentContainerView unauthenticatedNavHostFragment) {
    this.rootView = rootView;
    this.loadingBackground = loadingBackground;
    this.unauthenticatedNavHostFragment = unauthenticatedNavHostFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnauthenticatedActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller places the detached root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnauthenticatedActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view as the layout root, which bind casts to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.unauthenticated_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnauthenticatedActivityBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.loadingBackground;
      FrameLayout loadingBackground = ViewBindings.findChildViewById(rootView, id);
      if (loadingBackground == null) {
        break missingId;
      }

      id = R.id.unauthenticated_nav_host_fragment;
      FragmentContainerView unauthenticatedNavHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (unauthenticatedNavHostFragment == null) {
        break missingId;
      }

      return new UnauthenticatedActivityBinding((ConstraintLayout) rootView, loadingBackground,
          unauthenticatedNavHostFragment);
    }
    // Reached only by a break. If both views are missing, the message names loadingBackground,
    // since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
