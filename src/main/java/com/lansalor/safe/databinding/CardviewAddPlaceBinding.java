package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lansalor.safe.R;

/**
 * Binding for a layout with no id-bearing children, so only the root is kept.
 */
public final class CardviewAddPlaceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Instances come only from bind, which checks the root first.
   */
  private CardviewAddPlaceBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardviewAddPlaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewAddPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated detached and added below only on request, so it is returned
    // whatever the flag.
    View root = inflater.inflate(R.layout.cardview_add_place, parent, false);
    if (attachToParent) {
      // attachToParent = true needs a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewAddPlaceBinding bind(@NonNull View rootView) {
    // With no child lookups to fail first, the root is null-checked directly to report a clear
    // error.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout's root must be a ConstraintLayout, or the cast throws ClassCastException.
    return new CardviewAddPlaceBinding((ConstraintLayout) rootView);
  }
}
