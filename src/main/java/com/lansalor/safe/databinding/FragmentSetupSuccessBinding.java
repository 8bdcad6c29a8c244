/*
 * Holds typed references to the six child views of the fragment_setup_success layout: an image, a
 * button, two text views and two ConstraintLayout guidelines. The inflate overloads create the
 * tree and call bind. bind looks each id up under the root and throws naming the first one it
 * cannot find; otherwise it builds the binding around the root cast to ConstraintLayout.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentSetupSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arloLogo;

  @NonNull
  public final AppCompatButton buttonCreate;

  /**
   * Guidelines are ConstraintLayout positioning helpers rather than visible content, yet bind
   * still requires them, so removing one from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textTitle;

  private FragmentSetupSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arloLogo, @NonNull AppCompatButton buttonCreate,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull TextView textDescription, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.arloLogo = arloLogo;
    this.buttonCreate = buttonCreate;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.textDescription = textDescription;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetupSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetupSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout params here. Attaching waits for the explicit
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_setup_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetupSuccessBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child view can be named in the exception.
    int id;
    // Lookups run in field order and the block is left at the first missing view, with id still
    // holding that view's id.
    missingId: {
      id = R.id.arlo_logo;
      ImageView arloLogo = ViewBindings.findChildViewById(rootView, id);
      if (arloLogo == null) {
        break missingId;
      }

      id = R.id.button_create;
      AppCompatButton buttonCreate = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreate == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.text_description;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Only reached with all six children found; the cast fails with ClassCastException if the
      // root is not a ConstraintLayout.
      return new FragmentSetupSuccessBinding((ConstraintLayout) rootView, arloLogo, buttonCreate,
          guidelineLeft, guidelineRight, textDescription, textTitle);
    }
    // The message carries the resource name of the missing id, for example one ending in
    // id/button_create.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
