/*
 * Binds the view_keypad_button layout, whose root is a ConstraintLayout, to typed fields for its
 * image, its two text views and its overlay. Both inflate overloads create the layout detached and
 * then call bind. bind finds the four children by ID in a fixed order and throws, naming the first
 * absent ID, before any binding is built.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class ViewKeypadButtonBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView keypadImage;

  @NonNull
  public final TextView keypadLetters;

  @NonNull
  public final TextView keypadNumber;

  @NonNull
  public final View keypadOverlay;

  private ViewKeypadButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView keypadImage, @NonNull TextView keypadLetters,
      @NonNull TextView keypadNumber, @NonNull View keypadOverlay) {
    this.rootView = rootView;
    this.keypadImage = keypadImage;
    this.keypadLetters = keypadLetters;
    this.keypadNumber = keypadNumber;
    this.keypadOverlay = keypadOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewKeypadButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned unattached and without a container's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewKeypadButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so parent only supplies layout params and inflate returns the
    // layout's own root rather than parent. Attaching is left to addView below. If attachToParent
    // is true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.view_keypad_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewKeypadButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.keypad_image;
      ImageView keypadImage = ViewBindings.findChildViewById(rootView, id);
      if (keypadImage == null) {
        break missingId;
      }

      id = R.id.keypad_letters;
      TextView keypadLetters = ViewBindings.findChildViewById(rootView, id);
      if (keypadLetters == null) {
        break missingId;
      }

      id = R.id.keypad_number;
      TextView keypadNumber = ViewBindings.findChildViewById(rootView, id);
      if (keypadNumber == null) {
        break missingId;
      }

      id = R.id.keypad_overlay;
      View keypadOverlay = ViewBindings.findChildViewById(rootView, id);
      if (keypadOverlay == null) {
        break missingId;
      }

      // The cast comes after all four lookups. A root that is not a ConstraintLayout throws
      // ClassCastException only once every child has been found.
      return new ViewKeypadButtonBinding((ConstraintLayout) rootView, keypadImage, keypadLetters,
          keypadNumber, keypadOverlay);
    }
    // The ID is turned into its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
