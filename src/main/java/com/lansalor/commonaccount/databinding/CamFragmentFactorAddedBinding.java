/*
 * Binds the cam_fragment_factor_added layout to a continue button and a LinearLayout. inflate
 * creates the view tree and delegates to bind, which resolves both views or throws a
 * NullPointerException naming the first one missing. The root is kept and returned by getRoot.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamFragmentFactorAddedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionContinue;

  @NonNull
  public final LinearLayout alwaysBottom;

  private CamFragmentFactorAddedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionContinue, @NonNull LinearLayout alwaysBottom) {
    this.rootView = rootView;
    this.actionContinue = actionContinue;
    this.alwaysBottom = alwaysBottom;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentFactorAddedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentFactorAddedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps parent's layout params but defers attachment to the explicit addView below,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.cam_fragment_factor_added, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentFactorAddedBinding bind(@NonNull View rootView) {
    int id;
    // Two lookups in order, action_continue then always_bottom. id tracks the current lookup so
    // that a miss reports the right resource name.
    missingId: {
      id = R.id.action_continue;
      Button actionContinue = ViewBindings.findChildViewById(rootView, id);
      if (actionContinue == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws.
      return new CamFragmentFactorAddedBinding((RelativeLayout) rootView, actionContinue,
          alwaysBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
