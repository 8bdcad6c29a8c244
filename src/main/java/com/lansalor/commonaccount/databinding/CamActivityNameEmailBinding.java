/*
 * Wraps the name-and-email layout, whose root is a FragmentContainerView and which binds no other
 * views. inflate builds the root and bind only casts it, so binding fails only on a null or
 * wrongly typed root.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.lansalor.commonaccount.R;

public final class CamActivityNameEmailBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  /**
   * Same object as rootView; bind assigns the root itself instead of searching for a child.
   */
  @NonNull
  public final FragmentContainerView fragmentContainer;

  private CamActivityNameEmailBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static CamActivityNameEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActivityNameEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cam_activity_name_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamActivityNameEmailBinding bind(@NonNull View rootView) {
    // Without this check, the casts below would accept null and return a binding whose fields are
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FragmentContainerView fragmentContainer = (FragmentContainerView) rootView;

    return new CamActivityNameEmailBinding((FragmentContainerView) rootView, fragmentContainer);
  }
}
