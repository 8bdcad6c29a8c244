/*
 * Holds typed references to the two child views of the fragment_splash layout, an image and a
 * nested ConstraintLayout. inflate creates the tree and calls bind, which finds both by id under
 * the root and throws naming the first one absent.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentSplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arlosafeLogo;

  /**
   * Found among the root's children, so this is a container inside the tree, separate from the
   * root that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout fragmentIntroContentContainer;

  private FragmentSplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arlosafeLogo,
      @NonNull ConstraintLayout fragmentIntroContentContainer) {
    this.rootView = rootView;
    this.arlosafeLogo = arlosafeLogo;
    this.fragmentIntroContentContainer = fragmentIntroContentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated root itself, since attachToRoot was false in the call above.
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child view can be named in the exception.
    int id;
    // The image is checked first, so if both children are absent the exception names its id.
    missingId: {
      id = R.id.arlosafe_logo;
      ImageView arlosafeLogo = ViewBindings.findChildViewById(rootView, id);
      if (arlosafeLogo == null) {
        break missingId;
      }

      id = R.id.fragment_intro_content_container;
      ConstraintLayout fragmentIntroContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentIntroContentContainer == null) {
        break missingId;
      }

      return new FragmentSplashBinding((ConstraintLayout) rootView, arlosafeLogo,
          fragmentIntroContentContainer);
    }
    // Only reached through a break, so id is the missing child's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
