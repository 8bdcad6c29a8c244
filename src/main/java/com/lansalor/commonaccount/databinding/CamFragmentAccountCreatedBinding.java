/*
 * Wraps the cam_fragment_account_created layout, a RelativeLayout root with a continue button, a
 * LinearLayout and an image. inflate builds the views from the layout resource and calls bind.
 * bind looks up the three children by id and returns them with the root, or throws a
 * NullPointerException naming the first missing id.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamFragmentAccountCreatedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionContinue;

  @NonNull
  public final LinearLayout alwaysBottom;

  /**
   * Declared as ImageView, so the view under img_nav_bar must be an ImageView or subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageView imgNavBar;

  private CamFragmentAccountCreatedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionContinue, @NonNull LinearLayout alwaysBottom,
      @NonNull ImageView imgNavBar) {
    this.rootView = rootView;
    this.actionContinue = actionContinue;
    this.alwaysBottom = alwaysBottom;
    this.imgNavBar = imgNavBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentAccountCreatedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentAccountCreatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false, so only the addView below attaches the root; a true flag
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.cam_fragment_account_created, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentAccountCreatedBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The password dialog and linked screens use the same id constants; each search stays under
      // this rootView.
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

      id = R.id.img_nav_bar;
      ImageView imgNavBar = ViewBindings.findChildViewById(rootView, id);
      if (imgNavBar == null) {
        break missingId;
      }

      // Reached only when all three views exist; the RelativeLayout cast is the last check on the
      // tree.
      return new CamFragmentAccountCreatedBinding((RelativeLayout) rootView, actionContinue,
          alwaysBottom, imgNavBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
