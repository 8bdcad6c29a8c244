/*
 * Binds the snackbar_bt_how_1 layout, a ConstraintLayout root with a description text, a title
 * text and an AppCompatButton. The inflate overloads produce the root and hand it to bind. bind
 * looks up the three children in the order description, okay button, title, and throws on the
 * first one that is missing. The binding only stores references, so text or listeners set through
 * its fields act on the views inside getRoot().
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class SnackbarBtHow1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionHowitworks;

  @NonNull
  public final AppCompatButton okayButtonHowitworks;

  @NonNull
  public final TextView titleHowitworks;

  private SnackbarBtHow1Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionHowitworks, @NonNull AppCompatButton okayButtonHowitworks,
      @NonNull TextView titleHowitworks) {
    this.rootView = rootView;
    this.descriptionHowitworks = descriptionHowitworks;
    this.okayButtonHowitworks = okayButtonHowitworks;
    this.titleHowitworks = titleHowitworks;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackbarBtHow1Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarBtHow1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, and adds the root through addView only when asked. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.snackbar_bt_how_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarBtHow1Binding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Because the order is description, button, title, a layout missing both the button and the
    // title reports okay_button_howitworks, the first lookup that fails.
    missingId: {
      id = R.id.description_howitworks;
      TextView descriptionHowitworks = ViewBindings.findChildViewById(rootView, id);
      if (descriptionHowitworks == null) {
        break missingId;
      }

      id = R.id.okay_button_howitworks;
      AppCompatButton okayButtonHowitworks = ViewBindings.findChildViewById(rootView, id);
      if (okayButtonHowitworks == null) {
        break missingId;
      }

      id = R.id.title_howitworks;
      TextView titleHowitworks = ViewBindings.findChildViewById(rootView, id);
      if (titleHowitworks == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and runs only after all three lookups have
      // succeeded.
      return new SnackbarBtHow1Binding((ConstraintLayout) rootView, descriptionHowitworks,
          okayButtonHowitworks, titleHowitworks);
    }
    // Turns the id of the first failed lookup into a name of the form package:id/entry for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
