/*
 * Wraps the fragment_top_bar layout in a holder of three ImageView fields plus the
 * ConstraintLayout root. inflate builds the tree and passes its root to bind, which finds each
 * image by id and builds the binding, or throws NullPointerException naming the first id it could
 * not find.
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

public final class FragmentTopBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arloLogo;

  @NonNull
  public final ImageView dispatchIcon;

  @NonNull
  public final ImageView profileIcon;

  private FragmentTopBarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arloLogo,
      @NonNull ImageView dispatchIcon, @NonNull ImageView profileIcon) {
    this.rootView = rootView;
    this.arloLogo = arloLogo;
    this.dispatchIcon = dispatchIcon;
    this.profileIcon = profileIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the new root. When attachToParent is true the
    // root is added below, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_top_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopBarBinding bind(@NonNull View rootView) {
    // Tracks the lookup in progress; lookups run in field order, so the earliest missing id is the
    // one reported.
    int id;
    missingId: {
      id = R.id.arlo_logo;
      ImageView arloLogo = ViewBindings.findChildViewById(rootView, id);
      if (arloLogo == null) {
        break missingId;
      }

      id = R.id.dispatch_icon;
      ImageView dispatchIcon = ViewBindings.findChildViewById(rootView, id);
      if (dispatchIcon == null) {
        break missingId;
      }

      id = R.id.profile_icon;
      ImageView profileIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileIcon == null) {
        break missingId;
      }

      // The root is cast here, after all three lookups, so a root that is not a ConstraintLayout
      // fails with ClassCastException only once every image was found.
      return new FragmentTopBarBinding((ConstraintLayout) rootView, arloLogo, dispatchIcon,
          profileIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
