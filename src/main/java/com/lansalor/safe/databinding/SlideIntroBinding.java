/*
 * Binds the slide_intro layout, a ConstraintLayout holding a title and a text view. Both inflate
 * overloads funnel into bind, which finds the two TextViews under the root and builds the binding.
 * If either view is missing, bind throws a NullPointerException that names that id.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class SlideIntroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView slideIntroText;

  @NonNull
  public final TextView slideIntroTitle;

  private SlideIntroBinding(@NonNull ConstraintLayout rootView, @NonNull TextView slideIntroText,
      @NonNull TextView slideIntroTitle) {
    this.rootView = rootView;
    this.slideIntroText = slideIntroText;
    this.slideIntroTitle = slideIntroTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlideIntroBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and does not attach, so the caller must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlideIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the root gets layout params from parent when one is given.
    // When attachToParent is true, parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.slide_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlideIntroBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // The text view is looked up before the title, so if both are missing the message names
    // slide_intro_text.
    missingId: {
      id = R.id.slide_intro_text;
      TextView slideIntroText = ViewBindings.findChildViewById(rootView, id);
      if (slideIntroText == null) {
        break missingId;
      }

      id = R.id.slide_intro_title;
      TextView slideIntroTitle = ViewBindings.findChildViewById(rootView, id);
      if (slideIntroTitle == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; otherwise ClassCastException
      // is thrown after both lookups succeed.
      return new SlideIntroBinding((ConstraintLayout) rootView, slideIntroText, slideIntroTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
