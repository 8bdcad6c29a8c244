/*
 * Binds the safety contact card: a delete text, an image and a name text under a ConstraintLayout
 * root. Inflation always ends in bind. bind resolves the three children in a fixed order and
 * returns a binding whose fields never change. Otherwise it throws a NullPointerException naming
 * the first ID it could not find.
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

/**
 * View Binding class for the safety contact layout
 * (R.layout.cardview_safety_contact).
 */
public final class CardviewSafetyContactBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView safetyContactDelete;

  @NonNull
  public final ImageView safetyContactImage;

  @NonNull
  public final TextView safetyContactName;

  /**
   * The constructor is private, so bind is the only way to get an instance, and every view is
   * checked non-null before it is stored.
   */
  private CardviewSafetyContactBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView safetyContactDelete, @NonNull ImageView safetyContactImage,
      @NonNull TextView safetyContactName) {
    this.rootView = rootView;
    this.safetyContactDelete = safetyContactDelete;
    this.safetyContactImage = safetyContactImage;
    this.safetyContactName = safetyContactName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardviewSafetyContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewSafetyContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cardview_safety_contact, parent, false);
    // The inflater was told not to attach, so it returns the card's own root rather than the
    // parent. The root is added here only on request, and that needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewSafetyContactBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.safety_contact_delete;
      TextView safetyContactDelete = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactDelete == null) {
        break missingId;
      }

      id = R.id.safety_contact_image;
      ImageView safetyContactImage = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactImage == null) {
        break missingId;
      }

      id = R.id.safety_contact_name;
      TextView safetyContactName = ViewBindings.findChildViewById(rootView, id);
      if (safetyContactName == null) {
        break missingId;
      }

      // This is reached only when all three lookups succeed. The cast assumes the layout's
      // top-level view is a ConstraintLayout.
      return new CardviewSafetyContactBinding((ConstraintLayout) rootView, safetyContactDelete,
          safetyContactImage, safetyContactName);
    }
    // id keeps the value set just before the failed lookup. With safety_contact_delete present and
    // safety_contact_image absent, the message reports safety_contact_image, and
    // safety_contact_name is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
